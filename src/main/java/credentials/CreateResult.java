package credentials;

public class CreateResult {
    public final String type;

    public CreateResult(String type) {
        this.type = type;
    }
}
