package credentials;

public final class GetResult {
    public final GetData data;

    public GetResult(GetData data) {
        this.data = data;
    }
}
