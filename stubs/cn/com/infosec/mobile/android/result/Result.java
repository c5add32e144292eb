// Stand-in for the national-crypto SDK's result (cn.com.infosec, not served by any registry):
// an id ("000000" is success) and its description or value.
package cn.com.infosec.mobile.android.result;

public class Result {

    private final String resultID;
    private final String resultDesc;

    public Result(String resultID, String resultDesc) {
        this.resultID = resultID;
        this.resultDesc = resultDesc;
    }

    public String getResultID() {
        return resultID;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
