package credentials;

public final class CreateSuccess extends CreateResult {
    public final String credential;

    public CreateSuccess(String credential) {
        super("public-key");
        this.credential = credential;
    }
}
