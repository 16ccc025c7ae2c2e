/*
 * Parses a JSON object string into a channel icon number and a list of SectionJsonData entries.
 * The list is read with Gson from the text of the sections field. When the input does not parse to
 * an object, both fields keep their defaults, 0 and null, and the list also stays null when the
 * sections text comes back null.
 */
package smc.ng.data.pojo;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;

import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;

public class SectionJson
{
    private int icon;
    private List<SectionJsonData> datas;

    @SuppressWarnings("unchecked")
    public SectionJson(final String json)
    {
        final JSONObject jo = QLJsonUtil.doJSONObject(json);
        if (jo != null)
        {
            // The second argument, 0, is passed as the fallback for the icon value.
            icon = QLJsonUtil.doInt(jo.get("icon"), 0);

            final String strdata = QLJsonUtil.doString(jo.get("sections"));

            if (strdata != null)
            {
                // The anonymous TypeToken subclass carries the generic List<SectionJsonData> type,
                // so Gson builds typed elements instead of untyped maps.
                datas = Public.getGson().fromJson(strdata,
                        new TypeToken<List<SectionJsonData>>()
                        {
                        }.getType());
            }

        }
    }

    /**
     * 频道icon
     */
    public int getIcon()
    {
        return icon;
    }

    public void setIcon(final int icon)
    {
        this.icon = icon;
    }

    public List<SectionJsonData> getDatas()
    {
        return datas;
    }

    public void setDatas(final List<SectionJsonData> datas)
    {
        this.datas = datas;
    }
}
