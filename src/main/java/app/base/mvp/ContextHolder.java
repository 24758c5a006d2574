package app.base.mvp;

public class ContextHolder {
    public ContextProvider contextProvider;
}
