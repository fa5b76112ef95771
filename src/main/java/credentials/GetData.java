package credentials;

public class GetData {
    public final String type;

    public GetData(String type) {
        this.type = type;
    }
}
