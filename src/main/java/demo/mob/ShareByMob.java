/*
 * Sends share requests to QQ, QQ zone and WeChat. The QQ paths fill a Bundle from a ShareInfoBean
 * and pass it to the Tencent instance with this object as listener; its callbacks are empty, so
 * share results are ignored. WeChat webpage shares load a 100x100 thumbnail on a new thread with
 * Glide. The QR share decodes a base64 image, enlarges it, builds a poster on a worker thread in
 * drawBitmap and passes the result back through a Handler, which sends it to WeChat. The poster
 * reads LoginByMob.userInfo and the openid from ReportUtil, so it needs a finished login.
 */
package demo.mob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.qqxc.mdqq.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import config.PackageConfig;

import demo.MainActivity;
import demo.bean.ShareInfoBean;
import demo.mpsdk.ReportUtil;
import demo.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ShareByMob implements IUiListener {

    private static String TAG = "ShareByMob";
    private IWXAPI _api;
    /**
     * Created once in the constructor from the QQ app id and used by every QQ and QQ zone share.
     */
    private Tencent mTencent;

    public ShareByMob(IWXAPI api) {
        _api = api;
        mTencent = Tencent.createInstance(PackageConfig.qqAppId, MainActivity.Inst);
    }

    public void shareQQ(ShareInfoBean shareInfoBean) {
        Log.d(TAG, "shareQQ");
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", shareInfoBean.getUrl());
        //分享的标题。
        params.putString("title", shareInfoBean.getTitle());
        //分享的图片URL
        params.putString("imageUrl", shareInfoBean.getImageUrl());
        //分享的消息摘要
        params.putString("summary", shareInfoBean.getText());
        mTencent.shareToQQ(MainActivity.Inst, params, this);
    }

    private void shareQQIMG(ShareInfoBean shareInfoBean) {
        Bundle params = new Bundle();
        //分享的本地图片路径
        params.putString("imageLocalUrl", shareInfoBean.getImageUrl());
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        mTencent.shareToQQ(MainActivity.Inst,params,this);
    }

    /**
     * The four listener callbacks are empty, so success, error, cancel and warning from QQ produce
     * no reaction.
     */
    @Override
    public void onComplete(Object response) {

    }

    @Override
    public void onError(UiError error) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int code) {

    }

    /**
     * QQ zone takes a list of image URLs; this sends a one-element list built from the bean's
     * image URL.
     */
    public void shareQZone(ShareInfoBean shareInfoBean) {
        Log.d(TAG, "shareQZone");
        final ArrayList<String> imglist = new ArrayList<>();
        imglist.add(shareInfoBean.getImageUrl());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //分享的标题。
        params.putString("title", shareInfoBean.getTitle());
        //分享的摘要。
        params.putString("summary", shareInfoBean.getText());
        //分享的链接
        params.putString("targetUrl", shareInfoBean.getUrl());
        //分享的图片URL地址数组
        params.putStringArrayList("imageUrl", imglist);
        mTencent.shareToQzone(MainActivity.Inst, params, this);
    }

    /**
     * Glide's submit().get() blocks until the image loads, which is why the work runs on a new
     * thread. If the load fails, the exception is printed and no share request is sent.
     */
    public void shareWX(final ShareInfoBean shareInfoBean, final String openid) {
        Log.d(TAG, "shareWX:" + shareInfoBean.toString());
        new Thread(){
            public void run() {
                byte[] thumb = null;
                try {
                    Bitmap thumbData = Glide.with(MainActivity.Inst)
                            .asBitmap()
                            .load(shareInfoBean.getImageUrl())
                            .submit(100, 100)
                            .get();
                    thumb = Utils.getBitmapByte(thumbData);
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareInfoBean.getUrl();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareInfoBean.getTitle();
                    msg.description = shareInfoBean.getText();
                    msg.thumbData = thumb;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "TYPE_SHARE";
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    // The openid comes from the login and is null if the login has not yet reached
                    // checkShumeng.
                    req.userOpenId = openid;
                    _api.sendReq(req);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The thread has no Runnable, so super.run() does nothing after the share.
                super.run();
            }
        }.start();
    }

    public void shareWXWithQR(final ShareInfoBean shareInfoBean, final String openid) {
        Log.d(TAG, "shareWX:" + shareInfoBean.toString());
        // The QR field must hold comma-separated text, as in a data URL; the base64 decoded is the
        // part after the first comma.
        final byte[] decode = Base64.decode(shareInfoBean.getQrcodeUrl().split(",")[1],Base64.DEFAULT);
        final Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        // A 200x200 QR code becomes 300x300 here; drawBitmap later shrinks it by 0.4 to 120x120.
        final Bitmap resizebmp = bitMapScale(bmp,1.5f);
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one. drawBitmap posts the poster with what = 1.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    Bitmap shareBitmap = (Bitmap) message.obj;
                    WXImageObject imgObj = new WXImageObject(shareBitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    // Both bitmaps are recycled once the image object has been built from
                    // shareBitmap, before the request is sent.
                    resizebmp.recycle();
                    shareBitmap.recycle();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "TYPE_IMAGE";
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    req.userOpenId = openid;
                    _api.sendReq(req);
                }
            }
        };
        new Thread(){
            public void run() {
                drawBitmap(resizebmp,handler);
                super.run();
            }
        }.start();

    }

    /**
     * Scales both sides by the same factor with filtering; a 100x80 bitmap at 1.5 becomes 150x120.
     */
    public static Bitmap bitMapScale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void shareWXPYQ(final ShareInfoBean shareInfoBean, final String openid) {
        Log.d(TAG, "shareWXPYQ:" + shareInfoBean.toString());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfoBean.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfoBean.getTitle();
        msg.description = shareInfoBean.getText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "TYPE_SHARE";
        req.message = msg;
        // Shares to the timeline only when the installed WeChat supports it; otherwise it falls
        // back to a chat session.
        if (_api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        req.userOpenId = openid;
        _api.sendReq(req);
    }

    /**
     * Builds the invite poster off the main thread. Needs LoginByMob.userInfo set; an avatar that
     * fails to load is left out of the poster.
     */
    private void drawBitmap(Bitmap qrcode,Handler handler){
        Bitmap head = null;
        try {
            // submit() with no size loads the avatar at full size; a failure leaves head null.
            head = Glide.with(MainActivity.Inst).asBitmap().load(LoginByMob.userInfo.getHeadimgurl()).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int shareImg = R.drawable.share_12;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves each side, so a 1080x1920 resource decodes to 540x960. The RGB_565
        // copy is mutable, which Canvas needs in order to draw on it.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.Inst.getResources(),shareImg,options)
                .copy(Bitmap.Config.RGB_565,true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(7);
        paint.setStyle(Paint.Style.STROKE);
        Paint photoPaint = new Paint(); //建立画笔
        photoPaint.setDither(true); //获取跟清晰的图像采样
        photoPaint.setFilterBitmap(true);//过滤一些

        if (head != null) {
            // Centers the avatar at 14% of the width and 90% of the height; on a 540x960 canvas a
            // 100x100 avatar goes at x 25 and y 814.
            canvas.drawBitmap(head, (int)(0.14*canvas.getWidth()-head.getWidth() / 2),(int)(0.9*canvas.getHeight()-head.getHeight() / 2), photoPaint);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(0.4f, 0.4f);
        // Shrinks the QR code to 0.4 of its size and places it 65 px from the right edge and 10 px
        // from the bottom.
        Bitmap newqrBitmap = Bitmap.createBitmap(qrcode, 0, 0, qrcode.getWidth(), qrcode.getHeight(), matrix, false);
        canvas.drawBitmap(newqrBitmap,canvas.getWidth()-newqrBitmap.getWidth() - 65, canvas.getHeight()-newqrBitmap.getHeight() - 10,photoPaint);
        Paint nameText = new Paint();
        nameText.setTypeface(Typeface.DEFAULT);
        nameText.setFakeBoldText(true);
        nameText.setTextSize(20);
        nameText.setARGB(50, 176, 125, 116);
        TextPaint textPaint = myTextPaint();
        // The nickname is centered at 14% of the width with its baseline at 97.5% of the height;
        // the invite code is centered at 49% with its baseline at 95%.
        canvas.drawText(LoginByMob.userInfo.getNickname(), (int) (0.14*canvas.getWidth()-textPaint.measureText(LoginByMob.userInfo.getNickname()) / 2),(int)(0.975*canvas.getHeight()), textPaint);
        canvas.drawText(getInviteCode(),(int)(0.49*canvas.getWidth()-textPaint.measureText(getInviteCode()) / 2),(int)(0.95*canvas.getHeight()), textPaint);
        canvas.save();
        canvas.restore();

        // Hands the finished poster to the Handler's thread, where shareWXWithQR sends it and
        // recycles it.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }

    /**
     * Both lines of poster text use size 60 and the same brownish color; the later setTypeface
     * replaces DEFAULT_BOLD with DEFAULT plus fake bold.
     */
    public static TextPaint myTextPaint() {
        TextPaint textPaint = new TextPaint(TextPaint.DEV_KERN_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(60.0F);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.argb(255, 176, 125, 116));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setFakeBoldText(true);
        return textPaint;
    }
    /**
     * Joins openid characters 11 to 14 and 24 to 27 into an 8-character code, so the openid must
     * be at least 28 characters long.
     */
    public String getInviteCode(){
        String openid = ReportUtil.getOpenid();
        return openid.substring(11,15)+openid.substring(24,28);
    }
}
