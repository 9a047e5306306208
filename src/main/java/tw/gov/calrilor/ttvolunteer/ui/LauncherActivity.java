package tw.gov.calrilor.ttvolunteer.ui;

import android.os.Bundle;
import android.widget.ImageView;

import b.c.b.e_2;

import d.c.a.d_2;
import d.c.a.r.n.i_2;
import d.c.a.v.g_2;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * Splash screen that only shows an animated image; it does not start any other screen by itself.
 */
public class LauncherActivity extends e_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ImageView imageView = (ImageView) findViewById(R.id.animation);
        d_2.G(this).p(R.drawable.animation_get_coin).b(g_2.t(i_2.b)).D(imageView);
    }
}
