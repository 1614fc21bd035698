package com.my.ldnpy.bl.bizinterface.model;

/**
 * A third-party or phone sign-in: how (authtype weixin/qq/SMS), who, and the profile it brings.
 */
public class ParamInfo {
    /**
     * authtype decides which of the sign-in fields below carry the identity.
     */
    public String authtype;
    public String authname;
    public String authpassword;
    public String authunionid;
    public String name;
    public String sex;
    public String qq;
    public String telephone;
    public String weixin;
    public String email;
    public String photo;
}
