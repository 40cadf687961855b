/*
 * Builds a non-cancelable form in code on MainActivity.Inst and posts the entered name and ID
 * number, with the game id and the player's openid, to SubmitUrl. The singleton keeps one
 * listener, which setPassListener replaces before show. Any failure (network error, bad JSON,
 * error not 0, pass false) reports false and leaves the dialog open for another try. Only a pass
 * stores the flag, dismisses the dialog and reports true.
 */
package demo.view.dialog;

import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import config.PackageConfig;

import demo.MainActivity;
import demo.mpsdk.ReportUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name form: name and ID number, sent to the server for checking. A pass is stored under
 * "sp_check_adult" so later logins skip the check. The dialog can't be dismissed; it closes only
 * on a pass.
 */
public class RealNameDialog {

    private static RealNameDialog _inst;
    private static String TAG = "RealNameDialog";

    /**
     * POST gameId, openId -> {"error":0,"checkResult":bool,"canPlayGame":bool}.
     */
    public static String CheckUrl = "https://login.example/MiniLogin/data/checkRealName.action";

    /**
     * POST gameId, openId, name, idCard -> {"error":0,"pass":bool}; the server passes only a player who may play.
     */
    private static String SubmitUrl = "https://login.example/MiniLogin/data/submitRealName.action";

    private PassListener _passListener;

    public static RealNameDialog getInstance() {
        if (_inst == null) {
            _inst = new RealNameDialog();
        }
        return _inst;
    }

    /**
     * Replaces any earlier listener. Because the instance is shared, this listener receives every
     * later submit result, including results from a dialog shown earlier.
     */
    public RealNameDialog setPassListener(PassListener passListener) {
        _passListener = passListener;
        return this;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(MainActivity.Inst);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameEdit = new EditText(MainActivity.Inst);
        nameEdit.setHint("请输入真实姓名");
        nameEdit.setSingleLine(true);
        final EditText idCardEdit = new EditText(MainActivity.Inst);
        idCardEdit.setHint("请输入身份证号码");
        idCardEdit.setSingleLine(true);
        idCardEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        Button submit = new Button(MainActivity.Inst);
        submit.setText("提交认证");
        layout.addView(nameEdit);
        layout.addView(idCardEdit);
        layout.addView(submit);

        // setCancelable(false) blocks the back button and outside taps, so the only way the dialog
        // closes is the dismiss on a pass in submit.
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.Inst)
                .setTitle("实名认证")
                .setMessage("根据国家相关规定，进入游戏前需要完成实名认证")
                .setView(layout)
                .setCancelable(false)
                .create();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed but not checked here, so empty values still go to the
                // server, which decides.
                submit(dialog, nameEdit.getText().toString().trim(), idCardEdit.getText().toString().trim());
            }
        });
        dialog.show();
    }

    private void submit(final AlertDialog dialog, String name, String idCard) {
        // The request is asynchronous, so show() and the click return before any answer. openId is
        // whatever ReportUtil.GameOpenid holds at this moment.
        OkHttpUtils.post()
                .url(SubmitUrl)
                .addParams("gameId", PackageConfig.gameId)
                .addParams("openId", ReportUtil.GameOpenid)
                .addParams("name", name)
                .addParams("idCard", idCard)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "submit::onError->" + e.getMessage());
                        onPass(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "submit::onResponse->" + response);
                        boolean pass = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when "error" is missing, which leaves
                            // pass false. For example, {"error":0,"pass":true} passes, while
                            // {"error":0} and {"error":1,"pass":true} do not.
                            pass = jsonObject.getInt("error") == 0 && jsonObject.optBoolean("pass", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The flag is written before the dialog is dismissed and before the
                        // listener hears true, so a listener that reads "sp_check_adult" already
                        // finds it.
                        if (pass) {
                            SharedPreferences sp = MainActivity.Inst.getPreferences(MainActivity.MODE_PRIVATE);
                            sp.edit().putBoolean("sp_check_adult", true).apply();
                            dialog.dismiss();
                        }
                        // Runs for both outcomes, so the listener may get several false results
                        // before a true.
                        onPass(pass);
                    }
                });
    }

    private void onPass(boolean isPass) {
        // With no listener set, results are dropped. A pass still stores the flag and closes the
        // dialog.
        if (_passListener != null) {
            _passListener.onPass(isPass);
        }
    }

    public interface PassListener {
        void onPass(boolean isPass);
    }
}
