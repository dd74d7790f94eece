package api;

/** The links server's client, made once by LinksLoader. */
public final class ApiServiceHolder {
    public static LinksApi api;

    private ApiServiceHolder() {}
}
