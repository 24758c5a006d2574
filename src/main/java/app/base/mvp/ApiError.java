/*
 * Error record: numeric code, message text and an empty extension object.
 */
package app.base.mvp;

public class ApiError {
    public int code;
    public String message;
    public ErrorExtend errorExtend;

    public static class ErrorExtend {

    }
}
