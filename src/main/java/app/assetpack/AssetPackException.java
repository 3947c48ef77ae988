package app.assetpack;

public class AssetPackException extends m8.g_2 {
    public AssetPackException(int errorCode) {
        super(String.format("Asset Pack Download Error(%d): %s", errorCode, describe(errorCode)));

        // Java runs super() first, so the message is built even for 0 before this throws.
        if (errorCode == 0) {
            throw new IllegalArgumentException("errorCode should not be 0.");
        }
    }

    private static String describe(int errorCode) {
        Integer errorCodeInteger = errorCode;
        // An unknown code gets an empty description, so the message ends in ": ".
        if (!f8.a_2.a.containsKey(errorCodeInteger)) {
            return "";
        } else {
            String errorName = f8.a_2.a.get(errorCodeInteger);
            String extra = (String) f8.a_2.b.get(errorCodeInteger);
            return errorName
                    + " (https://developer.android.com/reference/com/google/android/play/core/assetpacks/model/AssetPackErrorCode.html#"
                    + extra + ")";
        }
    }
}
