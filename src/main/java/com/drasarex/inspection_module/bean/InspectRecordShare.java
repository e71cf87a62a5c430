/*
 * Holds one share entry as plain fields, each with a getter and a setter, and no other logic.
 * Every field uses a boxed type, so any of them can be null, and each field starts as null on a
 * new instance. Dates are kept as strings exactly as set, with no parsing or formatting.
 */
package com.drasarex.inspection_module.bean;

public class InspectRecordShare {
    private Long id;
    private Long shareObjId;
    private String tokenCode;
    private String shareInfo;
    private String shareKey;
    private Integer status;
    /**
     * createBy is a Long, while updateBy below is an Integer; the setters accept only these types,
     * so the caller must convert values first.
     */
    private Long createBy;
    private String createDate;
    private Integer updateBy;
    private String updateDate;

    public Long getId(){
        return this.id;
    }

    public void setId(Long id){
        this.id = id;
    }

    public Long getShareObjId(){
        return this.shareObjId;
    }

    public void setShareObjId(Long shareObjId){
        this.shareObjId = shareObjId;
    }

    public String getTokenCode(){
        return this.tokenCode;
    }

    public void setTokenCode(String tokenCode){
        this.tokenCode = tokenCode;
    }

    public String getShareInfo(){
        return this.shareInfo;
    }

    public void setShareInfo(String shareInfo){
        this.shareInfo = shareInfo;
    }

    public String getShareKey(){
        return this.shareKey;
    }

    public void setShareKey(String shareKey){
        this.shareKey = shareKey;
    }

    public Integer getStatus(){
        return this.status;
    }

    public void setStatus(Integer status){
        this.status = status;
    }

    public Long getCreateBy(){
        return this.createBy;
    }

    public void setCreateBy(Long createBy){
        this.createBy = createBy;
    }

    public String getCreateDate(){
        return this.createDate;
    }

    public void setCreateDate(String createDate){
        this.createDate = createDate;
    }

    public Integer getUpdateBy(){
        return this.updateBy;
    }

    public void setUpdateBy(Integer updateBy){
        this.updateBy = updateBy;
    }

    public String getUpdateDate(){
        return this.updateDate;
    }

    public void setUpdateDate(String updateDate){
        this.updateDate = updateDate;
    }

}
