/*
 * Shows the launch screen by inflating its layout and having Glide play an animated drawable in
 * the view with id animation.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import tw.gov.calrilor.ttvolunteer.R;

public class LauncherActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ImageView imageView = findViewById(R.id.animation);
        // Glide.with(this) ties the load to this activity's lifecycle, and AUTOMATIC lets Glide
        // pick the disk-cache strategy.
        Glide.with(this).load(R.drawable.animation_get_coin).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)).into(imageView);
    }
}
