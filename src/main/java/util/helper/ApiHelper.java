/*
 * Static helpers for the account library with no shared state. They map account type codes to
 * names and build request URLs from the environment mode or a host-set base URL. They also read
 * the UI language and package name, mask phone numbers and emails for display, and RSA-encrypt
 * text with a Base64 public key. The rest cover calendar values, recursive deletion and turning a
 * file or content Uri into a File, copying into the cache when no path is available.
 */
package util.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.api.ConfigInfo;
import com.transsion.xuanniao.lib.api.EnvMode;
import com.transsion.xuanniao.lib.api.XNApiManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ApiHelper {
    /**
     * 获取用户类型字符串
     *
     * @param type 类型值
     * @return 用户类型字符串
     */
    public static String getTypeName(int type) {
        // Only 3 and 2 have names of their own; any other value, including 0 or a negative, falls
        // back to "userName".
        if (type == 3) return "phone";
        if (type == 2) return "email";
        return "userName";
    }

    /**
     * 创建https的SSLSocketFactory
     *
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            // Null key and trust managers make the context use the platform defaults; any failure
            // is rethrown unchecked, so callers see no checked exception.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 创建HostnameVerifier
     *
     * @return HostnameVerifier
     */
    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * 构建完整的URL
     *
     * @param url 需要追加到Host后面的部分URL
     * @return 完整的URL
     */
    public static String buildUrl(String url) {
        StringBuilder url2Build = new StringBuilder();
        // 设置域名
        String host = "";
        // A mode outside the five listed leaves host empty, so the result is the relative url
        // alone unless a base URL is configured.
        int env = XNApiManager.instance().getEnvMode();
        if (env == EnvMode.DEVELOP) {
            host = "https://api-dev.example";
        } else if (env == EnvMode.TEST) {
            host = "https://api-test.example";
        } else if (env == EnvMode.PRE) {
            host = "https://account-pre.example";
        } else if (env == EnvMode.ONLINE) {
            host = "https://api.example";
        } else if (env == EnvMode.DEVELOP_INDIA) {
            host = "https://staging.example:2443/india";
        }
        // 宿主设置的 baseUrl 优先于环境域名
        ConfigInfo configInfo = XNApiManager.instance().configInfo;
        if (configInfo != null && configInfo.baseUrl != null) {
            host = configInfo.baseUrl;
        }
        url2Build.append(host).append(url);
        return url2Build.toString();
    }

    /**
     * 获取当前语言代码
     *
     * @param context Context
     * @return 语言代码
     */
    public static String getLanguage(Context context) {
        String language = context.getString(R.string.xn_language);
        if ("default".equals(language)) { // 这里表示读取当前系统语言
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //大于等于7.0
                language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                // 小于7.0
                language = Locale.getDefault().getLanguage();
            }
        }
        return language;
    }

    /**
     * 获取包名
     *
     * @param context Context
     * @return 包名
     */
    public static String getPackageName(Context context) {
        try {
            // Looks up the app's own package and returns its name; any failure prints the stack
            // trace and the method returns null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Integer.toHexString sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and only the
     * last two digits are kept, while 0x05 gives "5" and is padded. The output is upper case with
     * colons only between bytes: {0x05, (byte)0xAB} becomes "05:AB", and an empty array gives "".
     */
    public static String toColonHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                // single digit, must pad with 0
                hex = "0" + hex;
            }
            if (length > 2) {
                // too long, truncate
                hex = hex.substring(length - 2, length);
            }
            sb.append(hex.toUpperCase());
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
    /**
     * month is 1-based and shifted to Calendar's 0-based field. Setting day 1 and then rolling the
     * day back by one wraps within that same month, since roll never changes the month. For month
     * 4, day 1 rolls to 30.
     */
    public static int getMaxDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Unlike getMaxDayOfMonth's parameter, this month is zero-based, so January returns 0.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
    /**
     * With a dash, the text is read as a country code plus a local number: "1-5551234567" becomes
     * "+1 555***67". Without a dash, the first three and last two characters are kept around
     * "***". If the number, or the local part, is shorter than 6 characters, it is returned
     * unmasked. Null or empty input gives "".
     */
    public static String maskPhone(String mobile) {
        try {
            if (mobile != null && !"".equals(mobile)) {
                if (mobile.contains("-")) {
                    // Only the first two dash-separated parts are used; "1-" splits to a single
                    // element, so pn[1] throws and the catch returns the input as given.
                    String[] pn = mobile.split("-");
                    if (pn[1].length() < 6) return mobile;
                    return "+" + pn[0] + " " + pn[1].substring(0, 3) + "***" + pn[1].substring(pn[1].length() - 2);
                }
                if (mobile.length() < 6) return mobile;
                return mobile.substring(0, 3) + "***" + mobile.substring(mobile.length() - 2);
            }else{
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mobile;
        }
    }
    public static String maskEmail(String email) {
        try {
            if (email != null && !"".equals(email)) {
                if(email.indexOf("@") <= 0){
                    return "";
                }
                // Only the text up to a second "@" is kept as the domain. "abc@" splits to one
                // element, so ems[1] throws and the catch returns the input.
                String[] ems = email.split("@");
                if (ems[0].length() < 3) {
                    return ems[0].charAt(0) + "***@" + ems[1];
                }
                return ems[0].substring(0, 3) + "***@" + ems[1];
            }else{
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return email;
        }
    }
    public static boolean isNotEmpty(String s){
        return s != null && !"".equals(s);
    }
    /**
     * publicKey is the Base64 of an X.509 key encoding. The text is encoded as UTF-8, encrypted
     * with RSA and PKCS#1 v1.5 padding, and returned as Base64 without line breaks. This padding
     * limits the plaintext to the key size in bytes minus 11, which is 245 bytes for a 2048-bit
     * key; longer text makes doFinal throw.
     */
    public static String encryptWithPublicKey(String text, String publicKey) throws Exception{
        byte[] keyBytes = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
        RSAPublicKey rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
    // Deletes all files and subdirectories under dir, then dir itself.
    // Returns true if all deletions were successful.
    // If a deletion fails, the method stops attempting to delete and returns false.
    public static boolean deleteDirectory(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    boolean res = false;
                    if (file.exists() && file.isFile()) {
                        res = file.delete();
                    }
                    if (!res) return false;
                } else if (file.isDirectory()) {
                    boolean res = deleteDirectory(file);
                    if (!res) return false;
                }
            }
            // dir is deleted only after all its entries are gone, because a non-empty directory
            // cannot be removed.
            return dir.delete();
        }
        // A missing path, or a path that is a plain file, returns false without deleting anything.
        return false;
    }
    /**
     * 关闭Closeable对象并忽略异常
     *
     * @param closeable Closeable对象
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            // Ignored
        }
    }
    /**
     * 获取Uri对应的文件，如果没有对应文件则返回null
     *
     * @param context         Context.
     * @param contentResolver ContentResolver.
     * @param fileUri         要获取文件的Uri.
     */
    public static File getFileFromUri(Context context, ContentResolver contentResolver, Uri fileUri) {
        if (fileUri == null) return null;
        // file: Uris map straight to their path, and content: Uris are looked up through a query.
        // Other schemes, an empty cursor, a missing or empty column value, and a SecurityException
        // all end in null.
        String uriScheme = fileUri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            //如果为File协议的Uri直接获取其路径
            return new File(fileUri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            String[] filePathColumns;
            //如果为Content协议的Uri， 获取文件的名称和路径字段。
            filePathColumns = new String[]{MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME};
            //查询Uri获取Cursor，注意这里有可能会出现SecurityException。
            Cursor c = null;
            try {
                c = contentResolver.query(fileUri,
                        filePathColumns,
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    int columnIndex;
                    //处理fileUri为com.google.android.gallery3d.provider时，对应的Column为MediaStore.MediaColumns.DISPLAY_NAME
                    if (fileUri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    } else {
                        columnIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    }
                    // getColumnIndex returns -1 when the cursor lacks the column, which also ends
                    // in null.
                    if (columnIndex != -1) {
                        String filePath = c.getString(columnIndex);
                        if (!TextUtils.isEmpty(filePath)) {
                            return new File(filePath);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                //没有Column信息，将fileUri的内容复制到缓存目录下的临时文件中
                return copyUriToTempFile(context, contentResolver, fileUri);
            } catch (SecurityException e) {
                // 无权限访问时返回null
            } finally {
                // Runs on every path, including the early return of a File and the copy fallback,
                // so the cursor is never left open.
                if (c != null) {
                    c.close();
                }
            }
        }
        return null;
    }



    /**
     * 将fileUri的内容复制到缓存目录下的临时文件中
     *
     * @param context         Context.
     * @param contentResolver ContentResolver.
     * @param fileUri         文件Uri.
     */
    public static File copyUriToTempFile(Context context, ContentResolver contentResolver, Uri fileUri) {
        if (fileUri == null) return null;
        ParcelFileDescriptor parcelFd = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            parcelFd = contentResolver.openFileDescriptor(fileUri, "r");
            FileDescriptor fd = parcelFd.getFileDescriptor();
            fileInputStream = new FileInputStream(fd);
            // createTempFile inserts a unique part between the "image" prefix and the "tmp"
            // suffix, so repeated copies do not overwrite each other; the file is not deleted
            // here.
            String tempFilename = File.createTempFile("image", "tmp",
                    context.getCacheDir()).getAbsolutePath();
            fileOutputStream = new FileOutputStream(tempFilename);
            int read;
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream; write uses the
            // count read, so a short last chunk is not padded.
            while ((read = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            return new File(tempFilename);
        } catch (IOException e) {
            // Any IOException, including from opening the descriptor or creating the temp file,
            // makes the method return null instead of throwing.
            return null;
        } finally {
            // Both streams and the descriptor are closed on every path, and close errors are ignored.
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
            closeQuietly(parcelFd);
        }
    }

}
