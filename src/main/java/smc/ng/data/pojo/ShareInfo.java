/*
 * Builds the title, description and link used to share a piece of content. The type given at
 * construction picks the wording in getName and setDescription and, together with demandTyp, the
 * link form in setUrl. setDescription can fall back to name and setUrl reads demandTyp, so setName
 * should run before setDescription and setDemandType before setUrl.
 */
package smc.ng.data.pojo;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.camera.util.Log;

import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 分享信息对象
 */
public class ShareInfo
{
    private String description;
    private String url;
    private String name;
    private String poster;
    private int type;
    private String appName;
    /**
     * Set only by setDemandType and read only by setUrl. It is separate from the demandType
     * argument that setUrl takes.
     */
    private int demandTyp;
    private String userName;

    /**
     * The app name is read from resources once here for the share texts. With this constructor
     * userName stays null, so the type 1111 and 1112 texts contain null in place of the user.
     */
    public ShareInfo(final Context context, final int type)
    {
        appName = context.getResources().getString(R.string.app_name);
        this.type = type;
    }

    public ShareInfo(final Context context, final String userName,
            final int type)
    {
        appName = context.getResources().getString(R.string.app_name);
        this.userName = userName;
        this.type = type;
    }

    /**
     * With isshareAll false, the stored name is returned as is. With true, type 4 wraps the name
     * in a watching sentence that includes the app name. Types 1111 and 1112 return a fixed
     * announcement built from userName and the app name that ignores name, and any other type
     * falls back to the plain name.
     */
    public String getName(final boolean isshareAll)
    {
        String shownName = name;
        if (isshareAll)
            switch (type)
            {
                case 4:
                    shownName = "我在" + appName + "看《" + name + "》";
                    break;
                case 1111:
                case 1112:
                    shownName = userName + "在" + appName + "发布了图文，快来围观吧";
                    break;
            }

        return shownName;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * An empty or null description is replaced by the current name, so name must already be set or
     * null is stored. For type 1112, an empty description instead becomes the same userName
     * announcement that getName uses.
     */
    public void setDescription(final String description)
    {
        switch (type)
        {
            case 1112:
                if (TextUtils.isEmpty(description))
                {
                    this.description = userName + "在" + appName
                            + "发布了图文，快来围观吧";
                }
                else
                {
                    this.description = TextUtils.isEmpty(description) ? name
                            : description;
                }
                break;

            default:
                this.description = TextUtils.isEmpty(description) ? name
                        : description;
                break;
        }
    }

    public String getPoster()
    {
        return poster;
    }

    public void setPoster(final String poster)
    {
        this.poster = poster;
    }

    public String getUrl()
    {
        return url;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Only stores the value for setUrl; it does not change type.
     */
    public void setDemandType(final int type)
    {
        demandTyp = type;
    }

    /**
     * The path and query depend on demandTyp and then on contentType. Example: with demandTyp 17,
     * id 5, sectionId 3 and demandType 9, the link carries contentType=111, id=5, albumId=9 and
     * sectionId=3, and the contentType argument is ignored.
     */
    public void setUrl(final int contentType, final int id,
            final int sectionId, final int demandType)
    {

        // For demand type 17, the demandType argument goes into albumId.
        if (demandTyp == 17)
        {

            url = "http://service.sharehost.example/topicView/share?contentType=111&portalId=2&id="
                    + id + "&albumId=" + demandType + "&sectionId="
                    + sectionId;
        }
        else
        {
            switch (contentType)
            {
                // Type 4 adds feeflag 1 or 0 from the channel manager's current fee state and
                // takes the portal id from Public. The default case writes portalId=2 directly.
                case 4:
                    url = "http://service.sharehost.example/topicView/share?id=" + id
                            + "&contentType=" + contentType + "&sectionId="
                            + sectionId
                            + "&feeflag="
                            + (ChannelInfoManager.getInstance().isFeeflag() ? 1
                                    : 0) + "&portalId=" + Public._portalId;
                    break;
                case 1111:
                case 1112:
                    url = "http://service.sharehost.example/egdtv_rz/share_twitter/?id="
                            + id
                            + "&contentType="
                            + contentType
                            + "&sectionId="
                            + sectionId + "&portalId=" + Public._portalId;
                    break;
                default:
                    url = "http://service.sharehost.example/topicView/share?contentType="
                            + contentType
                            + "&portalId=2&id="
                            + id
                            + "&sectionId=" + sectionId;
                    break;
            }
            // Only this branch logs the link; the demand type 17 link is not logged.
            Log.i("信息", "url:" + url);
        }

    }
}
