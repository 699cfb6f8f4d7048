/*
 * Presents two login modes on one screen, username with password or phone number with SMS code,
 * switched by showing one of two input layouts, and keeps the login button enabled only while the
 * visible mode's required fields hold text. A username login first asks the repository what kind
 * of account it is: one kind reveals an extra token field that the next login press sends to the
 * OA login, another kind goes straight to a password login with a DES-encrypted password. A phone
 * login checks that the number exists before a code is requested, then runs a one-second countdown
 * on the get-code label. Either request may reply that a sliding verification is required; the
 * fragment opens BangBrowserActivity, keeps the gt, challenge and validate values it returns, and
 * repeats the interrupted request. A successful login saves the user data in shared preferences,
 * opens the main activity and finishes the host.
 */
package com.pelmetro.chinaindex.questionnaire.events.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.chinaindex.questionnaire.R;
import com.pelmetro.chinaindex.questionnaire.SimpleAppLike;
import com.pelmetro.chinaindex.questionnaire.entity.json.BaseJson;
import com.pelmetro.chinaindex.questionnaire.entity.json.OaLoginDataBean;
import com.pelmetro.chinaindex.questionnaire.entity.json.UserDataNew;
import com.pelmetro.chinaindex.questionnaire.events.ui.activity.BangBrowserActivity;
import com.pelmetro.chinaindex.questionnaire.repository.Repository;
import com.pelmetro.chinaindex.questionnaire.utils.DES;
import com.pelmetro.chinaindex.questionnaire.utils.DialogUtil;
import com.pelmetro.chinaindex.questionnaire.utils.EventBusUtils;
import com.pelmetro.creislib.util.IMEIUtil;
import com.pelmetro.chinaindex.questionnaire.utils.SharedPrefUtils;
import com.pelmetro.chinaindex.questionnaire.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Request state lives in fields that the asynchronous repository callbacks share. isOaAccount and
 * oaCheckToken come from the account check, gt, challenge and validate come from the verification
 * result, and time with timer drive the code countdown.
 */
public class LoginNewFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "LoginNewFragment";

    private EditText et_oa_code;
    private LinearLayout ll_login_username;
    private RelativeLayout rl_oa;

    /**
     * Request codes for the verification browser. 1002 is used when the password login asks for
     * verification and 1003 when the code request does, and onActivityResult switches on them to
     * repeat the matching call.
     */
    public static final int SLIDING_VERIFICATION = 1002;
    public static final int SLIDING_VERIFICATION_CODE = 1003;
    private EditText et_login_username;
    private TextView tv_login_password;
    private TextView tv_login_phone;
    private EditText et_login_password;
    private LinearLayout ll_login_phone;
    private TextView tv_older_version_login, tv_login_getcode;
    private ImageView iv_login_username, iv_login_password, iv_login_top;
    private RelativeLayout rl_login_username_num, rl_login_password_hide, rlClearUsername, rlClearPhoneNum;
    private EditText et_login_phone, et_login_code;
    private Button btn_login;
    /**
     * True only after checkOaAccount reports userType 1, and reset by every edit of the username.
     * While true, the enable rules also require the token field.
     */
    private boolean isOaAccount;
    /**
     * Token from the account-check response. After an OA login it is stored as the user's token,
     * because the user record built there gets only the loginId from the OA response.
     */
    private String oaCheckToken = "";

    /**
     * When loginId is null no arguments bundle is attached, so getArguments() returns null for
     * that instance.
     */
    public static LoginNewFragment newInstance(String loginId) {
        LoginNewFragment fragment = new LoginNewFragment();
        if (loginId != null) {
            Bundle args = new Bundle();
            args.putString("loginid", loginId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    public LoginNewFragment() {
        // Required empty public constructor
    }

    /**
     * Click handler attached to every clickable view by registerListener. The two mode-switch
     * cases recompute the button state because the newly shown fields may already hold text, and
     * the text watchers only run on edits.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login_phone:
                    tv_login_phone.setVisibility(View.GONE);
                    tv_login_password.setVisibility(View.VISIBLE);
                    ll_login_username.setVisibility(View.GONE);
                    ll_login_phone.setVisibility(View.VISIBLE);
                    // Phone mode needs a number of exactly 11 characters plus a non-empty code.
                    // For example, 10 digits with a code keep the button disabled.
                    if (TextUtils.isEmpty(et_login_phone.getText().toString()) || et_login_phone.getText().toString().length() != 11 || TextUtils.isEmpty(et_login_code.getText().toString())) {
                        setLoginButtonBg(false);
                    } else {
                        setLoginButtonBg(true);
                    }

                    break;
                case R.id.tv_login_password:
                    tv_login_phone.setVisibility(View.VISIBLE);
                    tv_login_password.setVisibility(View.GONE);
                    ll_login_username.setVisibility(View.VISIBLE);
                    ll_login_phone.setVisibility(View.GONE);
                    // In OA mode the token field counts as a third required input next to username
                    // and password.
                    if (isOaAccount) {
                        if (TextUtils.isEmpty(et_login_username.getText().toString())
                                || TextUtils.isEmpty(et_login_password.getText().toString())
                                || TextUtils.isEmpty(et_oa_code.getText().toString())) {
                            setLoginButtonBg(false);
                        } else {
                            setLoginButtonBg(true);
                        }
                    } else {
                        if (TextUtils.isEmpty(et_login_username.getText().toString()) || TextUtils.isEmpty(et_login_password.getText().toString())) {
                            setLoginButtonBg(false);
                        } else {
                            setLoginButtonBg(true);
                        }
                    }
                    break;
                case R.id.iv_login_top:
                    break;
                // Tapping the username row only hides the soft keyboard.
                case R.id.rl_login_username_num:
                    if (getActivity() != null) {
                        hideSoftKeyBoard(getActivity());
                    }
                    break;
                case R.id.rl_login_password_hide:
                    if (getActivity() != null) {
                        hideSoftKeyBoard(getActivity());
                    }
                    // The keyboard is hidden first, and then the password field switches between
                    // masked and plain display.
                    ConfirmPasswordShowOnClick();
                    break;
                case R.id.rl_login_clear_username:
                    et_login_username.setText("");
                    break;
                // Clearing the number also clears the code and restores the get-code label's grey
                // colour and initial text. The setText on the phone field fires its watcher, which
                // also hides this clear button and disables login.
                case R.id.rl_login_clear_phonenum:
                    et_login_phone.setText("");
                    et_login_code.setText("");
                    tv_login_getcode.setTextColor(SimpleAppLike.getContext().getResources().getColor(R.color.tvshowmsg));
                    tv_login_getcode.setText("获取验证码");
                    break;
                case R.id.tv_older_version_login:
                    // Posts the string event "1" through EventBusUtils; the fragment does nothing
                    // else for this button.
                    new EventBusUtils().postEvent("1");
                    break;
                case R.id.tv_login_getcode:
                    // A non-empty number starts the existence check, and only a successful check
                    // goes on to request a code.
                    if (TextUtils.isEmpty(et_login_phone.getText().toString())) {
                        ToastUtil.show(getContext(), "请输入手机号！", Toast.LENGTH_LONG);
                    } else {
                        getPhoneExsit();
                    }
                    break;
                case R.id.btn_login:
                    login();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Seconds left on the get-code countdown. It is reset to 60 before each countdown, decremented
     * on the Timer thread and read by timeHandler.
     */
    private int time = 60;

    /**
     * Handler on the looper of the thread that builds the fragment. The timer posts what=1 each
     * tick so that the label is changed through this handler rather than directly from the Timer
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The timer's first run has no delay and decrements before posting, so the
                    // label shows 59 down to 0, one step per second. When time reaches -1 the else
                    // branch stops the timer and makes the label clickable again.
                    if (time >= 0) {
                        tv_login_getcode.setTextColor(SimpleAppLike.getContext().getResources().getColor(R.color.tvshowmsg));
                        tv_login_getcode.setText(time + "秒后重新获取");
                        tv_login_getcode.setEnabled(false);
                    } else {
                        tv_login_getcode.setTextColor(SimpleAppLike.getContext().getResources().getColor(R.color.textidentity));
                        // Cancelling stops further ticks. Without it, time would keep falling
                        // below zero and the label would be reset every second.
                        timer.cancel();
                        tv_login_getcode.setText("重新获取");
                        tv_login_getcode.setEnabled(true);
                    }
                    break;
                // Sent by getPhoneCode when the code response has no usable body, adding a second
                // failure toast.
                case 2:
                    ToastUtil.showShort(getContext(), "获取验证码失败");
                    break;
            }
        }
    };

    private Timer timer;
    private TimerTask timerTask;
    /**
     * False means the password is shown masked. ConfirmPasswordShowOnClick flips it after each
     * toggle.
     */
    private boolean isConfirmPassWordShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.login_new_fragment, container,
                false
        );
    }

    /**
     * initView must find the views before registerListener can attach to them. The saved username
     * is set last, so its setText fires the username watcher: the clear button appears, OA state
     * resets, and the button follows the password field.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        registerListener();
        String username = SharedPrefUtils.getUserDataNewUserName(SimpleAppLike.getContext());
        if (!TextUtils.isEmpty(username)) {
            et_login_username.setText(username);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The login button and the get-code label start disabled, and only the text watchers or the
     * countdown enable them.
     */
    private void initView(View view) {
        rl_oa = (RelativeLayout) view.findViewById(R.id.rl_oa);
        et_oa_code = (EditText) view.findViewById(R.id.et_oa_code);
        iv_login_top = (ImageView) view.findViewById(R.id.iv_login_top);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setEnabled(false);
        tv_login_phone = (TextView) view.findViewById(R.id.tv_login_phone);   // 手机号登录 ——UI
        ll_login_username = (LinearLayout) view.findViewById(R.id.ll_login_username);
        ll_login_phone = (LinearLayout) view.findViewById(R.id.ll_login_phone);
        et_login_password = (EditText) view.findViewById(R.id.et_login_password);
        et_login_username = (EditText) view.findViewById(R.id.et_login_username);
        iv_login_username = (ImageView) view.findViewById(R.id.iv_login_username);
        iv_login_password = (ImageView) view.findViewById(R.id.iv_login_password);
        rl_login_username_num = (RelativeLayout) view.findViewById(R.id.rl_login_username_num);
        rl_login_password_hide = (RelativeLayout) view.findViewById(R.id.rl_login_password_hide);
        rlClearUsername = (RelativeLayout) view.findViewById(R.id.rl_login_clear_username);
        et_login_code = (EditText) view.findViewById(R.id.et_login_code);
        et_login_phone = (EditText) view.findViewById(R.id.et_login_phone);
        tv_login_getcode = (TextView) view.findViewById(R.id.tv_login_getcode);
        tv_login_getcode.setEnabled(false);
        rlClearPhoneNum = (RelativeLayout) view.findViewById(R.id.rl_login_clear_phonenum);
        tv_login_password = (TextView) view.findViewById(R.id.tv_login_password);   // 用户名登录——UI
        tv_older_version_login = (TextView) view.findViewById(R.id.tv_older_version_login);

        // Runs before any watcher is attached, so text set here triggers no enable logic.
        initUserData();
    }

    private void initUserData() {
        String userName = SharedPrefUtils.getUserDataNewUserName(SimpleAppLike.getContext());
        if (TextUtils.isEmpty(userName)) {
            et_login_username.setText(userName);
        }
    }

    /**
     * Each clickable view is routed to onClickListener. Each input field gets a watcher that
     * recomputes the button state after every edit.
     */
    private void registerListener() {
        btn_login.setOnClickListener(onClickListener);
        tv_login_phone.setOnClickListener(onClickListener);
        tv_login_password.setOnClickListener(onClickListener);
        tv_older_version_login.setOnClickListener(onClickListener);
        rl_login_username_num.setOnClickListener(onClickListener);
        rl_login_password_hide.setOnClickListener(onClickListener);
        rlClearUsername.setOnClickListener(onClickListener);

        tv_login_getcode.setOnClickListener(onClickListener);
        iv_login_top.setOnClickListener(onClickListener);
        rlClearPhoneNum.setOnClickListener(onClickListener);
        // Any username edit drops the OA state and hides and clears the token row, so the next
        // login press runs the account check again. isOaAccount is cleared before the token text,
        // so the token watcher ignores that change.
        et_login_username.addTextChangedListener(new TextWatcherListener() {


            @Override
            public void afterTextChanged(Editable editable) {
                isOaAccount = false;
                rl_oa.setVisibility(View.GONE);
                et_oa_code.setText("");
                // An empty username also clears the password, which fires the password watcher;
                // the button stays disabled either way.
                if (TextUtils.isEmpty(editable.toString())) {
                    rlClearUsername.setVisibility(View.GONE);
                    et_login_password.setText("");
                    setLoginButtonBg(false);
                } else {
                    rlClearUsername.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(et_login_password.getText().toString())) {
                        setLoginButtonBg(false);
                    } else {
                        setLoginButtonBg(true);
                    }
                }
            }
        });

        // Recomputes enablement from all the fields that the current mode requires, reading the
        // other fields directly.
        et_login_password.addTextChangedListener(new TextWatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (isOaAccount) {
                    if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(et_oa_code.getText().toString())
                            || TextUtils.isEmpty(et_login_username.getText().toString())) {
                        setLoginButtonBg(false);
                    } else {
                        setLoginButtonBg(true);
                    }
                } else {
                    if (TextUtils.isEmpty(et_login_username.getText().toString()) || TextUtils.isEmpty(s.toString())) {
                        setLoginButtonBg(false);
                    } else {
                        setLoginButtonBg(true);
                    }
                }
            }

        });

        // Acts only in OA mode. Outside it the token field is hidden, and its changes do not
        // affect the button.
        et_oa_code.addTextChangedListener(new TextWatcherListener() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (isOaAccount) {
                    if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(et_login_password.getText().toString())
                            || TextUtils.isEmpty(et_login_username.getText().toString())) {
                        setLoginButtonBg(false);
                    } else {
                        setLoginButtonBg(true);
                    }
                }
            }
        });

        // A number of at least 11 characters enables the get-code label in the active colour.
        // Shorter input disables both the label and login.
        et_login_phone.addTextChangedListener(new TextWatcherListener() {

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    rlClearPhoneNum.setVisibility(View.GONE);
                    // Emptying the number also clears the code; that fires the code watcher, which
                    // disables login again.
                    et_login_code.setText("");
                    setLoginButtonBg(false);
                } else {
                    rlClearPhoneNum.setVisibility(View.VISIBLE);
                    if (s.toString().length() >= 11) {
                        tv_login_getcode.setTextColor(SimpleAppLike.getContext().getResources().getColor(R.color.textidentity));
                        tv_login_getcode.setEnabled(true);
                        if (TextUtils.isEmpty(et_login_code.getText().toString())) {
                            setLoginButtonBg(false);
                        } else {
                            setLoginButtonBg(true);
                        }
                    } else {
                        tv_login_getcode.setTextColor(SimpleAppLike.getContext().getResources().getColor(R.color.tvshowmsg));
                        tv_login_getcode.setEnabled(false);
                        setLoginButtonBg(false);
                    }
                }
            }

        });

        // A code enables login only when the number has at least 11 characters. For example, a
        // 10-digit number with a code stays disabled.
        et_login_code.addTextChangedListener(new TextWatcherListener() {

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    setLoginButtonBg(false);
                } else {
                    if (TextUtils.isEmpty(et_login_phone.getText().toString()) || et_login_phone.getText().toString().length() < 11) {
                        setLoginButtonBg(false);
                    } else {
                        setLoginButtonBg(true);
                    }

                }
            }
        });
    }

    /**
     * No-op TextWatcher adapter, so the anonymous watchers above override only afterTextChanged.
     */
    private class TextWatcherListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    // 获取验证码
    private String gt, challenge, validate;

    //获取验证码
    private void getPhoneExsit() {
        // Asks the repository whether the trimmed number exists. Only meta code 1 goes on to
        // getPhoneCode; any other code shows the server message as a toast.
        SimpleAppLike.getRepository().getMobileExist(et_login_phone.getText().toString().trim(), new Repository.Callback<BaseJson>() {
            @Override
            public void success(BaseJson baseJson) {
                DialogUtil.dismiss();
                Activity activity = getActivity();
                // The callback may arrive after the fragment detached or the host began finishing,
                // so UI work runs only while the activity is alive and the body has meta.
                if (activity != null && !activity.isFinishing() && baseJson != null && baseJson.getMeta() != null) {
                    try {
                        if (baseJson.getMeta().getCode() == 1){
                            getPhoneCode();
                        }else {
                            ToastUtil.showShort(activity, baseJson.getMeta().getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(activity, getString(R.string.login_fail));
                    }
                } else {
                    ToastUtil.showShort(activity, getString(R.string.login_fail));
                }
            }

            @Override
            public void failure(String msg) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastUtil.showShort(activity, msg);
                }
            }
        });
    }
    /**
     * Requests an SMS code with sendvoice "0" and the current verification values. Those values
     * are null before any verification and filled after a SLIDING_VERIFICATION_CODE result.
     */
    private void getPhoneCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", et_login_phone.getText().toString().trim());
        params.put("sendvoice", "0");
        params.put("gt", gt);
        params.put("challenge", challenge);
        params.put("validate", validate);
        SimpleAppLike.getRepository().getMobileCode(params, new Repository.Callback<BaseJson>() {
            @Override
            public void success(BaseJson baseJson) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && baseJson != null && baseJson.getMeta() != null) {
                    // Comparing from the constant side means a null flag simply counts as "no
                    // verification needed". A flag of "1" opens the browser on the returned url,
                    // and its result repeats this request.
                    if (baseJson.getData() != null && "1".equals(baseJson.getData().isshowmathcode)) {
                        Intent intent = new Intent(getContext(), BangBrowserActivity.class);
                        intent.putExtra("wapUrl", baseJson.getData().url);
                        intent.putExtra("istask", "true");
                        startActivityForResult(intent, SLIDING_VERIFICATION_CODE);
                    } else {
                        // The verification values are cleared once the server stops asking for
                        // verification, so each set of values is sent with one accepted request
                        // only.
                        gt = "";
                        challenge = "";
                        validate = "";
                        if (1 == baseJson.getMeta().getCode()) {
                            // Starts the countdown: time back to 60, then a task that runs at once
                            // and every 1000 ms, decrementing and posting what=1.
                            time = 60;
                            timer = new Timer();
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    time--;
                                    timeHandler.sendEmptyMessage(1);
                                }
                            };
                            timer.schedule(timerTask, 0, 1000);
                            ToastUtil.showShort(getContext(), "验证码发送成功");
                        } else {
                            if (baseJson.getMeta() != null) {
                                ToastUtil.showShort(activity, baseJson.getMeta().getMessage());
                            } else {
                                ToastUtil.showShort(activity, "验证码发送失败");
                            }
                        }
                    }
                } else {
                    ToastUtil.showShort(activity, "验证码发送失败");
                    // A missing body or meta while the activity is alive gives a toast here plus
                    // the handler's own failure toast.
                    timeHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void failure(String msg) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastUtil.showShort(activity, msg);
                }
            }
        });
    }

    /*判断如果是oa账号则走oa登录，否则走普通账号登录*/
    private void login() {
        // Chooses the path by what is visible. If the username layout and the token row are both
        // showing, the OA login runs. If only the username layout shows, the account check runs
        // and may itself continue to usernameLogin. Otherwise the phone login runs.
        if (ll_login_username.getVisibility() == View.VISIBLE) {
            if (rl_oa.getVisibility() == View.VISIBLE) {
                oaLogin();
            } else {
                checkOaAccount();
            }
        } else {
            // 手机号登录
            if (TextUtils.isEmpty(et_login_phone.getText().toString())) {
                ToastUtil.show(getContext(), "请输入手机号", Toast.LENGTH_LONG);
            } else {
                passpostPhoneLogin();
            }
        }

    }

    /**
     * userType 1 reveals the token row, stores the returned token and asks the user to enter the
     * token and press login again. userType 0 runs usernameLogin at once. A non-1 meta code, an
     * exception such as a missing body, or a failure resets OA state and shows a message.
     */
    private void checkOaAccount() {
        SimpleAppLike.getRepository().checkOaAccount(et_login_username.getText().toString().trim(), new Repository.Callback<BaseJson>() {
            @Override
            public void success(BaseJson baseJson) {
                try {
                    if (baseJson.getMeta().getCode() == 1) {
                        if (baseJson.getData().getUserType() == 1) {
                            isOaAccount = true;
                            rl_oa.setVisibility(View.VISIBLE);
                            oaCheckToken = baseJson.getData().getToken();
                            ToastUtil.showShort(getContext(), "内部用户请输入OA令牌登录");
                        } else {
                            // Any userType other than 0 or 1 only hides the token row, and no
                            // login starts.
                            if (baseJson.getData().getUserType() == 0) {
                                usernameLogin();
                            }
                            isOaAccount = false;
                            rl_oa.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showShort(getContext(), baseJson.getMeta().getMessage());
                        isOaAccount = false;
                        rl_oa.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    isOaAccount = false;
                    rl_oa.setVisibility(View.GONE);
                    ToastUtil.showShort(SimpleAppLike.getContext(), SimpleAppLike.getContext().getString(R.string.login_fail));
                }
            }

            @Override
            public void failure(String msg) {
                ToastUtil.showShort(getContext(), msg);
                isOaAccount = false;
                rl_oa.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 如果没有输入验证码，走这里的登录接口，第一次输入用户名和密码
     * 如果输入验证码，则弹出验证码弹框，继续走这个接口登录，
     */
    private void usernameLogin() {
        // The progress dialog shown here is dismissed in both callbacks before anything else
        // happens.
        DialogUtil.show(getActivity(), getString(R.string.login_progressbar_msg));

        String psw = "";
        try {
            // The password is DES-encrypted with DES.encryptDESNew. If that throws, psw stays ""
            // and the request is still sent with an empty password.
            psw = DES.encryptDESNew(et_login_password.getText().toString(), "YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("userName", et_login_username.getText().toString().trim());
        params.put("password", psw);
        // Verification values from the last browser result, or empty or null when none are
        // pending.
        params.put("gt", gt);
        params.put("challenge", challenge);
        params.put("validate", validate);
        SimpleAppLike.getRepository().LoginNew(params, new Repository.Callback<BaseJson>() {
            @Override
            public void success(BaseJson baseJson) {
                DialogUtil.dismiss();
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    try {
                        // If the server asks for verification, the browser opens under
                        // SLIDING_VERIFICATION and onActivityResult calls this method again with
                        // the returned values.
                        if (baseJson.getData() != null && "1".equals(baseJson.getData().isshowmathcode)) {
                            Intent intent = new Intent(getContext(), BangBrowserActivity.class);
                            intent.putExtra("wapUrl", baseJson.getData().url);
                            intent.putExtra("istask", "true");
                            startActivityForResult(intent, SLIDING_VERIFICATION);
                        } else {
                            gt = "";
                            challenge = "";
                            validate = "";
                            // On code 1 the response data itself is saved as the user record
                            // before the main activity opens.
                            if (baseJson.getMeta().getCode() == 1) {
                                UserDataNew userDataNew = baseJson.getData();
                                ToastUtil.showShort(activity, getString(R.string.login_success));
                                SharedPrefUtils.saveUserInfoNew(SimpleAppLike.getContext(), userDataNew);
                                toMainActivity();
                            } else {
                                if (baseJson.getMeta() != null) {
                                    ToastUtil.showShort(getContext(), baseJson.getMeta().getMessage());
                                } else {
                                    ToastUtil.showShort(activity, getString(R.string.login_fail));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(activity, getString(R.string.login_fail));
                    }
                } else {
                    ToastUtil.showShort(activity, getString(R.string.login_fail));
                }
            }

            @Override
            public void failure(String msg) {
                DialogUtil.dismiss();
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastUtil.showShort(activity, msg);
                }
            }
        });
    }

    /*OA登录接口*/
    private void oaLogin() {
        // Sends the username, the unencrypted password, the token and the device IMEI from
        // IMEIUtil. Success is read from the code inside getData(), not from a meta object.
        DialogUtil.show(getActivity(), getString(R.string.login_progressbar_msg));

        String imei = IMEIUtil.getImei(getActivity());
        SimpleAppLike.getRepository().oaLogin(et_login_username.getText().toString().trim(), et_login_password.getText().toString(),
                et_oa_code.getText().toString(), imei, new Repository.Callback<OaLoginDataBean>() {
                    @Override
                    public void success(OaLoginDataBean oaLoginDataBean) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            try {
                                if (oaLoginDataBean.getData().getCode() == 1) {
                                    ToastUtil.showShort(activity, getString(R.string.login_success));
                                    OaLoginDataBean.DataBeanX dataBeanX = oaLoginDataBean.getData();

                                    // The stored user record is built by hand: the token comes
                                    // from the account check, and the user name is the loginId
                                    // nested in the OA response.
                                    UserDataNew userDataNew = new UserDataNew();
                                    userDataNew.setToken(oaCheckToken);
                                    userDataNew.setUserName(dataBeanX.getData().getLoginId());
                                    SharedPrefUtils.saveUserInfoNew(SimpleAppLike.getContext(), userDataNew);
                                    toMainActivity();
                                } else {
                                    ToastUtil.showShort(activity, oaLoginDataBean.getData().getMessage());
                                }
                            } catch (Exception e) {
                                ToastUtil.showShort(activity, getString(R.string.login_fail));
                            }
                            // The dialog is dismissed here only when the activity is still alive;
                            // the failure callback dismisses it unconditionally.
                            DialogUtil.dismiss();
                        } else {
                            ToastUtil.showShort(activity, getString(R.string.login_fail));
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        DialogUtil.dismiss();
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            ToastUtil.showShort(activity, msg);

                        }
                    }
                });
    }

    /*手机号登录接口*/
    private void passpostPhoneLogin() {
        // login() checked only the number, so both fields are checked again here. The number is
        // sent trimmed and the code as typed.
        if (TextUtils.isEmpty(et_login_phone.getText().toString())) {
            ToastUtil.showShort(getContext(), "请输入手机号");
        } else if (TextUtils.isEmpty(et_login_code.getText().toString())) {
            ToastUtil.showShort(getContext(), "请输入验证码");
        } else {
            DialogUtil.show(getActivity(), getString(R.string.login_progressbar_msg));
            Map<String, String> params = new HashMap<>();
            params.put("mobile", et_login_phone.getText().toString().trim());
            params.put("vcode", et_login_code.getText().toString());
            SimpleAppLike.getRepository().passportPhoneLogin(params, new Repository.Callback<BaseJson>() {
                @Override
                public void success(BaseJson baseJson) {
                    DialogUtil.dismiss();
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            if (baseJson.getMeta().getCode() == 1) {
                                ToastUtil.showShort(activity, getString(R.string.login_success));
                                UserDataNew userDataNew = baseJson.getData();
                                SharedPrefUtils.saveUserInfoNew(SimpleAppLike.getContext(), userDataNew);
                                toMainActivity();
                            } else {
                                ToastUtil.showShort(activity, baseJson.getMeta().getMessage());
                            }
                        } catch (Exception e) {
                            ToastUtil.showShort(activity, getString(R.string.login_fail));
                        }
                    } else {
                        ToastUtil.showShort(activity, getString(R.string.login_fail));
                    }
                }

                @Override
                public void failure(String msg) {
                    DialogUtil.dismiss();
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        ToastUtil.showShort(activity, msg);
                    } else {
                        DialogUtil.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The fragment's own click handler covers only the two mode switches. Its password-mode rule
     * checks username and password without the token field.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_login_phone:
                tv_login_phone.setVisibility(View.GONE);
                tv_login_password.setVisibility(View.VISIBLE);
                ll_login_username.setVisibility(View.GONE);
                ll_login_phone.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(et_login_phone.getText().toString()) || et_login_phone.getText().toString().length() != 11
                        || TextUtils.isEmpty(et_login_code.getText().toString())) {
                    setLoginButtonBg(false);
                } else {
                    setLoginButtonBg(true);
                }
                break;
            case R.id.tv_login_password:
                tv_login_phone.setVisibility(View.VISIBLE);
                tv_login_password.setVisibility(View.GONE);
                ll_login_username.setVisibility(View.VISIBLE);
                ll_login_phone.setVisibility(View.GONE);
                if (TextUtils.isEmpty(et_login_username.getText().toString()) || TextUtils.isEmpty(et_login_password.getText().toString())) {
                    setLoginButtonBg(false);
                } else {
                    setLoginButtonBg(true);
                }
                break;
            default:
                break;
        }
    }

    private void setPopupWindow() {
    }

    /**
     * The background and the enabled state always change together, so the button's look matches
     * whether it accepts clicks. Every caller passes a literal true or false.
     */
    private void setLoginButtonBg(Boolean canLogin) {
        if (canLogin) {
            btn_login.setBackground(SimpleAppLike.getContext().getResources().getDrawable(R.drawable.shape_arc_background));
            btn_login.setEnabled(true);
        } else {
            btn_login.setBackground(SimpleAppLike.getContext().getResources().getDrawable(R.drawable.shape_arc_background_no_input));
            btn_login.setEnabled(false);
        }
    }

    /**
     * Toggles between plain and masked display of the password and swaps the eye icon to match the
     * new state.
     */
    private void ConfirmPasswordShowOnClick() {
        if (!isConfirmPassWordShow) {
            et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_login_password.setImageResource(R.drawable.login_password_up);
        } else {
            et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_login_password.setImageResource(R.drawable.login_password_down);
        }
        isConfirmPassWordShow = !isConfirmPassWordShow;
        /** 切换后将EditText光标置于末尾 */
        et_login_password.postInvalidate();
        // Moves the cursor to the end of the password, so typing continues after the existing
        // characters. An EditText's text is Spannable, which the cast relies on.
        CharSequence charSequence = et_login_password.getText();
        if (charSequence != null) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Does nothing before the window's decor view exists or while it has no window token. The try
     * block also catches the case where no view has focus and getCurrentFocus() returns null.
     */
    private static void hideSoftKeyBoard(Activity activity) {
        View localView = activity.getWindow().peekDecorView();
        if (localView != null && localView.getWindowToken() != null) {
            try {
                InputMethodManager manager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 滑动验证返回的结果  tag 1002、1003
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For both request codes, an OK result with data stores gt, challenge and validate and
        // repeats the request that asked for verification. A cancelled result or missing data
        // leaves all state as it was.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SLIDING_VERIFICATION:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    gt = data.getStringExtra("gt");
                    challenge = data.getStringExtra("challenge");
                    validate = data.getStringExtra("validate");
                    usernameLogin();
                }
                break;
            case SLIDING_VERIFICATION_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    gt = data.getStringExtra("gt");
                    challenge = data.getStringExtra("challenge");
                    validate = data.getStringExtra("validate");
                    getPhoneCode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the main activity through the app object, then finishes the host activity, so going
     * back does not return to the login screen.
     */
    private void toMainActivity() {
        SimpleAppLike.getApp().toCreisMainActivity(getActivity());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
