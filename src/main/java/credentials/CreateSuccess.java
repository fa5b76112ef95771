package credentials;

public final class CreateSuccess extends CreateResult {
    /**
     * The registration response JSON.
     */
    public final String credential;

    public CreateSuccess(String credential) {
        super("public-key");
        this.credential = credential;
    }
}
