/*
 * Shows the signed-in user's profile page as a RecyclerView list and routes each row's clicks
 * either to other screens or to the host activity. onAttach takes the host as both
 * OnUserInfoListener and BundleCallback. onViewCreated then sets up the list, reports a page name
 * through the BundleCallback, and builds the rows in populateList: a header with the host's user
 * data, one push-app row, seven record rows and a logout row. The host later pushes fresh data
 * through updateUserInfo and can open the bind dialogs. Results from the edit screen come back
 * through onActivityResult, which asks the host to reload the user or to log out.
 */
package app.userinfo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.user.ApiUrls;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.user.db.User;
import app.userinfo.adapter.RecordItem;
import app.userinfo.adapter.UserInfoAdapter;
import app.userinfo.adapter.UserInfoItem;

import java.util.ArrayList;
import java.util.Objects;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.ui.user.UserInfoActivity;
import tw.gov.calrilor.ttvolunteer.ui.user.UserInfoUploadActivity;

/**
 * 使用者資訊頁面
 */
public class UserInfoFragment extends BaseFragment implements UserInfoItem.Listener {
    private static final String USER_TAG = "user";
    /**
     * Package name checked by isTtPushInstalled; the two store links in installTtpush repeat the
     * same id as literals.
     */
    private static final String TTPUSH_PACKAGE = "com.calrilor.ttpush";

    /**
     * Set in onViewCreated; populateList, updateUserInfo and onDetach all depend on it being set.
     */
    private RecyclerView recyclerView;
    /**
     * The host activity, set in onAttach; it supplies the user data and carries out logout, reload
     * and binding.
     */
    private OnUserInfoListener listener;
    /**
     * Receives the page-name bundle once per onViewCreated.
     */
    private BundleCallback logListener;

    /**
     * Kept from onCreateView so that onViewCreated can look up the list inside it.
     */
    private View rootView;

    /**
     * Created on the first populateList and reused afterwards, so updateUserInfo always changes
     * the header row that is on screen.
     */
    private UserInfoItem headerItem;

    /**
     * Replaced on every populateList, because the row type depends on whether the push app is
     * installed at that moment.
     */
    private UserInfoItem ttpushItem;

    public UserInfoFragment() {
        // Required empty public constructor
    }

    /**
     * 取得宿主的listener
     * @return 當前宿主的listener
     */
    public static OnUserInfoListener getListener(UserInfoFragment f) {
        // Static accessor used by the bind dialog's click handler to reach the host.
        return f.listener;
    }

    /**
     * 判斷是否有安裝台東推播APP
     * @return 若是有安裝台東推播APP會傳回true, 反之則是false
     */
    private boolean isTtPushInstalled() {
        // requireNonNull throws NullPointerException if the fragment has no context, that is,
        // before attach or after detach.
        PackageManager pm = Objects.requireNonNull(getContext()).getPackageManager();
        boolean ttpushInstalled;
        try {
            // The returned info is discarded; only whether NameNotFoundException is thrown decides
            // the result.
            pm.getPackageInfo(TTPUSH_PACKAGE, PackageManager.GET_ACTIVITIES);
            ttpushInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            ttpushInstalled = false;
        }
        return ttpushInstalled;
    }

    /**
     * 生成一個新的fragment
     * @return 新生成的fragment
     */
    public static UserInfoFragment newInstance() {
        UserInfoFragment fragment = new UserInfoFragment();
        return fragment;
    }

    /**
     * 生成lisview的列表
     */
    private void populateList() {
        ArrayList<UserInfoItem> list = new ArrayList<>();

        // User header
        if (headerItem == null) {
            // Built only when headerItem is still null; on later calls the same object keeps its
            // place as the first row.
            headerItem = new UserInfoItem(UserInfoItem.TYPE_HEADER, this);
        }
        // The host may return null, in which case HeaderViewHolder clears the header fields.
        headerItem.setUserInfo(listener.getUserInfo());
        list.add(headerItem);

        // Push app side: bind when the push app is installed, else offer to install it
        ttpushItem = new UserInfoItem(isTtPushInstalled() ? UserInfoItem.TYPE_SOCIAL : UserInfoItem.TYPE_INSTALL, this);
        // The push row holds the same User as the header, so its bind state reads the same extras
        // list.
        ttpushItem.setUserInfo(headerItem.getUserInfo());
        list.add(ttpushItem);

        // Record items side
        RecordItem item1 = new RecordItem(getString(R.string.user_info_record_item_book), ApiUrls.getMemberBookUrl(getContext()));
        // Each record row carries a label, shown as the title, and a URL built by ApiUrls for the
        // current context.
        list.add(new UserInfoItem(UserInfoItem.TYPE_RECORD, item1, this));

        RecordItem item2 = new RecordItem(getString(R.string.user_info_record_item_rewoard),  ApiUrls.getMemberRewardUrl(getContext()));
        list.add(new UserInfoItem(UserInfoItem.TYPE_RECORD, item2, this));
        RecordItem item3 = new RecordItem(getString(R.string.user_info_record_item_unit), ApiUrls.getMemberUnitUrl(getContext()));
        list.add(new UserInfoItem(UserInfoItem.TYPE_RECORD, item3, this));
        RecordItem item4 = new RecordItem(getString(R.string.user_info_record_item_group), ApiUrls.getMemberGroupUrl(getContext()));
        list.add(new UserInfoItem(UserInfoItem.TYPE_RECORD, item4, this));
        RecordItem item5 = new RecordItem(getString(R.string.user_info_record_item_insurances), ApiUrls.getMemberInsuranceUrl(getContext()));
        list.add(new UserInfoItem(UserInfoItem.TYPE_RECORD, item5, this));
        RecordItem item6 = new RecordItem(getString(R.string.user_info_record_item_training), ApiUrls.getMemberTrainingUrl(getContext()));
        list.add(new UserInfoItem(UserInfoItem.TYPE_RECORD, item6, this));
        // The third argument, true, hides the divider under this row, which is the last record
        // before the logout row.
        RecordItem item8 = new RecordItem(getString(R.string.user_info_record_item_event), ApiUrls.getMemberActivityUrl(getContext()), true);
        list.add(new UserInfoItem(UserInfoItem.TYPE_RECORD, item8, this));

        // logout side
        list.add(new UserInfoItem(UserInfoItem.TYPE_LOGOUT, this));

        // fill adapter
        UserInfoAdapter adapter = new UserInfoAdapter(getContext());
        // setItems stores the list and calls notifyDataSetChanged.
        adapter.setItems(list);
        // A new adapter replaces any earlier one, so calling populateList twice rebuilds the whole
        // list.
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 按下編輯資料的事件會呼叫此函式
     */
    @Override
    public void editUserInfo() {
        // Started for result under REQUEST_EDIT_USER_INFO so that onActivityResult can react to
        // the edit outcome; the phone dialog's positive button also calls this.
        startActivityForResult(UserInfoActivity.newIntent(getContext(), getString(R.string.user_info_header_edit), ApiUrls.getMemberEditUrl(getContext())), BaseActivity.REQUEST_EDIT_USER_INFO);
    }

    /**
     * 按下各項資料按鈕會呼叫此函式
     */
    @Override
    public void openRecord(String tag, String url) {
        // tag is the record label and serves as the opened screen's title; url is the page it
        // loads.
        startActivity(UserInfoActivity.newIntent(getContext(), tag, url));
    }

    @Override
    public void uploadRecordBook() {
        startActivity(UserInfoUploadActivity.newIntent(getContext(), BaseActivity.UPLOAD_TYPE_RECORD_BOOK));
    }

    @Override
    public void logout() {
        // Logout is carried out by the host; the fragment only forwards the click.
        listener.logout();
    }

    @Override
    public void uploadLicense() {
        startActivity(UserInfoUploadActivity.newIntent(getContext(), BaseActivity.UPLOAD_TYPE_LICENSE));
    }

    /**
     * 綁定台東推播點選事件
     */
    @Override
    public void bindTtpush() {
        // Binding is handled by the host; this only passes on the request from the social row.
        listener.requestBindTtpush();
    }

    /**
     * 安裝台東推播點選事件
     */
    @Override
    public void installTtpush() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market: scheme opens the store app; if nothing handles it,
            // ActivityNotFoundException sends control to the web link below.
            intent.setData(Uri.parse("market://details?id=com.calrilor.ttpush"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The fallback is a browser link to the same package id.
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.calrilor.ttpush"));
            startActivity(intent);
        }
    }

    /**
     * 綁定FB點選事件
     */
    @Override
    public void bindFacebook() {
        Toast.makeText(getContext(), "Facebook Bind click", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of the edit request are handled here; every other request code goes
        // straight to super.
        if (requestCode == BaseActivity.REQUEST_EDIT_USER_INFO) {
            switch (resultCode) {
                case BaseActivity.RESULT_RELOAD_USER_INFO:
                    // The edit screen asked for fresh data, so the host reloads it and can then
                    // call updateUserInfo.
                    listener.reloadUserInfo();
                    break;

                case BaseActivity.RESULT_PASSWORD_CHANGED:
                    // After a password change the user is logged out through the host.
                    listener.logout();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 附加到宿主時會透過此函式取得宿主的listener
     * @param context 傳入目前Fragment的宿主Activity的Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both host interfaces are required, and attaching to any other activity throws
        // RuntimeException at once. Each check runs separately, so a host missing only
        // BundleCallback still fails.
        if (context instanceof OnUserInfoListener) {
            listener = (OnUserInfoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUserInfoListener");
        }
        if (context instanceof BundleCallback) {
            logListener = (BundleCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BundleCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the system attaches it.
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        // After super, every row's listener is cleared so the rows stop calling into this
        // fragment. The cast assumes populateList already installed a UserInfoAdapter.
        super.onDetach();
        ((UserInfoAdapter) recyclerView.getAdapter()).clearListeners();
    }

    /**
     * 在View生成後會呼叫此函式
     * @param view Fragment目標的view
     * @param savedInstanceState 儲存狀態
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the view inflated in onCreateView.
        this.recyclerView = rootView.findViewById(R.id.lv_user_info);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Reports the page name under the key "page" to the host's BundleCallback each time the
        // view is created.
        Bundle bundle = new Bundle();
        bundle.putString("page", "page_user_info");
        logListener.onBundle(bundle);

        // Must come after the list is found and the listener is attached, because populateList
        // uses both.
        this.populateList();
    }

    /**
     * 更新使用者資料
     * @param user 指向當前登入的使用者資料的指標
     */
    public void updateUserInfo(User user) {
        // Requires populateList to have run first, since headerItem, ttpushItem and the adapter
        // are all created there. The push row's type is not recomputed here.
        headerItem.setUserInfo(user);
        ttpushItem.setUserInfo(user);
        // A full data change rebinds every row, including the header and the push row that show
        // the new user.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void showBindPhoneDialog() {

        // Skipped when the fragment is not attached, because the dialog needs its context.
        if (!isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_dialog_no_phone);
        builder.setMessage(R.string.err_bind_ttpush_no_phone);
        builder.setNegativeButton(R.string.dialog_bind_close, null);
        builder.setPositiveButton(R.string.dialog_bind_edit_info, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the edit screen so the user can add a phone number; the result comes back
                // through onActivityResult.
                editUserInfo();
            }
        });
        builder.create().show();
    }

    /**
     * phones fills the phone spinner; it should not be empty, because getSelectedItem() would then
     * return null and the bind click would throw.
     */
    public void showBindTtpushDialog(ArrayList<String> phones) {
        // Same attach check as the phone dialog.
        if (!isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_input_bind_ttpush);

        // getView() is passed only as the parent for layout parameters; the content is not
        // attached to it.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_ttpush, (ViewGroup) getView(), false);
        AutoCompleteTextView passwordInput = content.findViewById(R.id.edt_dialog_bind_ttpush_password);
        AppCompatSpinner phoneSpinner = content.findViewById(R.id.spn_dialog_bind_ttpush_phone);
        // Each phone string becomes one spinner entry, in the order of the list.
        ArrayAdapter<String> phoneAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, phones);
        phoneSpinner.setAdapter(phoneAdapter);
        builder.setView(content);

        builder.setPositiveButton(R.string.social_bind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the typed password and the chosen phone to the host through getListener.
                getListener(UserInfoFragment.this).bindTtpushAccount(passwordInput.getText().toString(), phoneSpinner.getSelectedItem().toString());
            }
        });
        // No action runs on cancel; the dialog simply closes.
        builder.setOnCancelListener(null);
        builder.show();
    }

    /**
     * Contract the host activity must implement, which onAttach enforces. The fragment reads the
     * user from it and sends it logout, reload and push-binding requests.
     */
    public interface OnUserInfoListener {
        /**
         * 透過宿主的interface取得當前登入的使用者資料的指標
         * @return 當前登入的使用者資料的指標
         */
        User getUserInfo();

        /**
         * 登出由宿主執行登出
         */
        void logout();

        /**
         * 由宿主執行台東推播帳號綁定
         */
        void bindTtpushAccount(String password, String number);

        /**
         * 要求應該重新取得資料
         */
        void reloadUserInfo();

        /**
         * 要求應該綁定台東推播
         */
        void requestBindTtpush();
    }
}
