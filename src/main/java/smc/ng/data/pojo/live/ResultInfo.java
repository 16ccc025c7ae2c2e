/*
 * Takes the success flag of an operation from a JSON object.
 */
package smc.ng.data.pojo.live;

import com.ng.custom.util.QLJsonUtil;
import org.json.simple.JSONObject;

/**
 * 操作结果
 */
public class ResultInfo
{
    private boolean success;

    public ResultInfo(final JSONObject json)
    {
        // A null object is skipped, so success keeps its initial false.
        if (json != null)
        {
            success = QLJsonUtil.doBoolean(json.get("success"), false);
        }
    }

    public boolean isSuccess()
    {
        return success;
    }
}
