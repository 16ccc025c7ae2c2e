/*
 * Holds a user account: ids, own and third-party login data, profile texts and images, login state
 * and an authority list. Several fields look alike but are separate with no link between them (id
 * and userId, name, userName and thirdNickName, headimg, userImg and thirdImg), so reading one
 * never falls back to another. Only id, autoname, loginType, binding, registed and the authority
 * list have setters.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo
{
    // 用户id
    private int id;
    private int userId;
    // 第三方帐号id
    private int thirdId;
    // 帐号
    private String account;
    // 第三方帐号类型（qq/weixin）
    private String accountType;
    private String openId;
    private String password;
    private String phone;
    // 昵称
    private String name;
    private String userName;
    // 认证
    private String autoname;
    private String description;
    // 男/女/保密
    private String sex;
    // 头像
    private String headimg;
    private String userImg;
    private String thirdImg;
    private String thirdNickName;
    // 登录方式：0 本站帐号，1 第三方帐号
    private int loginType;
    // 第三方帐号是否已绑定
    private boolean binding;
    private boolean registed;
    // 权限列表
    private List<String> autorityList;

    public int getId()
    {
        return id;
    }

    public void setId(final int id)
    {
        this.id = id;
    }

    public int getUserId()
    {
        return userId;
    }

    public int getThirdId()
    {
        return thirdId;
    }

    public String getAccount()
    {
        return account;
    }

    public String getAccountType()
    {
        return accountType;
    }

    public String getOpenId()
    {
        return openId;
    }

    public String getPassword()
    {
        return password;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getName()
    {
        return name;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getAutoname()
    {
        return autoname;
    }

    public void setAutoname(final String autoname)
    {
        this.autoname = autoname;
    }

    public String getDescription()
    {
        return description;
    }

    public String getSex()
    {
        return sex;
    }

    public String getHeadimg()
    {
        return headimg;
    }

    public String getUserImg()
    {
        return userImg;
    }

    public String getThirdImg()
    {
        return thirdImg;
    }

    public String getThirdNickName()
    {
        return thirdNickName;
    }

    public int getLoginType()
    {
        return loginType;
    }

    /**
     * Only 0 and 1 are described for loginType, but the setter accepts any int without checking.
     */
    public void setLoginType(final int loginType)
    {
        this.loginType = loginType;
    }

    public boolean isBinding()
    {
        return binding;
    }

    public void setBinding(final boolean binding)
    {
        this.binding = binding;
    }

    public boolean isRegisted()
    {
        return registed;
    }

    public void setRegisted(final boolean registed)
    {
        this.registed = registed;
    }

    public List<String> getAutorityList()
    {
        return autorityList;
    }

    /**
     * Stores the given list itself, not a copy, and the getter returns that same reference, so
     * changes made through either side are seen by the other; the list may also be null.
     */
    public void setAutorityList(final List<String> autorityList)
    {
        this.autorityList = autorityList;
    }
}
