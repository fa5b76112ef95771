package credentials;

public final class GetSuccess extends GetData {
    public final String credential;

    public GetSuccess(String credential) {
        super("public-key");
        this.credential = credential;
    }
}
