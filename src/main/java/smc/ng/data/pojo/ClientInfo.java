/*
 * Read-only release record with a version number, a force-update flag held as an int, a package
 * path and a description; nothing here assigns them.
 */
package smc.ng.data.pojo;

/**
 * 客户端版本信息
 */
public class ClientInfo
{
    private int version;
    // 是否强制更新
    private int forceupdate;
    // 安装包地址
    private String filepath;
    private String description;

    public int getVersion()
    {
        return version;
    }

    public int getForceupdate()
    {
        return forceupdate;
    }

    public String getFilepath()
    {
        return filepath;
    }

    public String getDescription()
    {
        return description;
    }
}
