package demo.view.dialog;

import androidx.appcompat.app.AlertDialog;

import demo.MainActivity;

/**
 * Anti-addiction notice. Banned: the player may not play now, and the dialog can't be closed.
 * Otherwise it is only a reminder that closes with its button.
 */
public class RealNameTipDialog {

    private static RealNameTipDialog _inst;

    private boolean _ban;

    public static RealNameTipDialog getInstance() {
        if (_inst == null) {
            _inst = new RealNameTipDialog();
        }
        return _inst;
    }

    public RealNameTipDialog setBan(boolean ban) {
        _ban = ban;
        return this;
    }

    public void show() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.Inst);
        dlg.setTitle("防沉迷提示");
        dlg.setCancelable(false);
        if (_ban) {
            dlg.setMessage("根据国家防沉迷相关规定，您当前时段无法进行游戏，请合理安排游戏时间。");
        } else {
            dlg.setMessage("根据国家防沉迷相关规定，未成年人仅可在规定时段内进行游戏，请合理安排游戏时间。");
            dlg.setPositiveButton("确定", null);
        }
        dlg.show();
    }
}
