package smc.ng.data.pojo;

/**
 * 客户端版本信息
 */
public class NewClientInfo
{
}
