/*
 * Sends content to a WeChat chat session through the open SDK: shareWebpage wraps a URL, title,
 * description and thumbnail, and shareImage sends a bitmap with a 200 by 200 PNG thumbnail. Both
 * first check that AppConfig.wxAppId is set and that WeChat is installed, then create a fresh
 * IWXAPI, build a SendMessageToWX.Req and call sendReq. bitmapToBytes encodes the thumbnail, and
 * appendTimestamp makes the image request's transaction id.
 */
package game.wxapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import sdk.core.app.config.AppConfig;

import java.io.ByteArrayOutputStream;

public class WxShareUtils {

    /**
     * Appends the current time in milliseconds, so "img" at 1234567 ms gives "img1234567"; a null
     * prefix yields only the digits.
     */
    private static String appendTimestamp(String info) {
        return info == null ? String.valueOf(System.currentTimeMillis())
                : info + System.currentTimeMillis();
    }

    public static void shareWebpage(String webpageUrl, String title, String description, Bitmap thumb) {
        // Without an app id a parameter error toast is shown; shareImage returns silently in the
        // same case.
        if (TextUtils.isEmpty(AppConfig.wxAppId)) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_login_parameter_error", "string")));
            return;
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(ResourceUtils.getContext(), AppConfig.wxAppId);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_no_install_wx", "string")));
            return;
        }
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // 填写网页的url
        webpage.webpageUrl = webpageUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // 填写网页标题、描述、位图
        msg.title = title;
        msg.description = description;
        // The caller's bitmap is passed as the thumbnail as it is; unlike shareImage, nothing is
        // scaled here.
        msg.setThumbImage(thumb);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every webpage share uses the same fixed transaction string, whereas shareImage appends a
        // timestamp.
        req.transaction = "webpage";// 用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到聊天界面 WXSceneTimeline 发送到朋友圈 WXSceneFavorite 添加到微信收藏
        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }

    public static void shareImage(String key, boolean fromAlbum, Bitmap bitmap) {
        // Scaling to 200 by 200 ignores the aspect ratio, so an 800 by 400 image becomes a square
        // thumbnail, with its width reduced 4 times and its height 2 times.
        int THUMB_SIZE = 200;
        if (TextUtils.isEmpty(AppConfig.wxAppId)) {
            return;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ResourceUtils.getContext(), AppConfig.wxAppId);
        if (iwxapi.isWXAppInstalled()) {
            // 用位图初始化一个WXImageObject对象
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage message = new WXMediaMessage();
            // 用WXImageObject对象作为WXMediaMessage的媒体对象
            message.mediaObject = imageObject;
            // 缩放生成缩略图，原图随后回收
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);

            // bitmapToBytes runs with recycling on, so thumbBmp is encoded as PNG and then freed.
            message.thumbData = bitmapToBytes(thumbBmp, true);
            // The source bitmap is recycled only now, since a 200 by 200 source is its own
            // thumbnail; callers must not use it after this call.
            bitmap.recycle();
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction字段用于唯一标识一个请求
            req.transaction = appendTimestamp("img");
            req.message = message;
            // SendMessageToWX.Req.WXSceneSession是分享到好等会话 SendMessageToWX.Req.WXSceneTimeline//是分享到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // 调用api接口，发送数据到微信
            iwxapi.sendReq(req);
        } else {
            // When WeChat is missing, the source bitmap is neither sent nor recycled.
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_no_install_wx", "string")));
        }
    }

    /**
     * Encodes the bitmap as PNG into memory and returns the bytes; PNG is lossless, so the quality
     * argument of 100 does not change the output. When isRecycle is true, the bitmap is recycled
     * right after encoding and must not be drawn again.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (isRecycle) {
            bitmap.recycle();
        }
        // Recycling before this line is harmless because the encoded data already sits in the
        // stream.
        byte[] bytes = bos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so this catch is not expected to run.
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
