/*
 * Holds the details shown when applicant cards are displayed as a list. These are the profile
 * basics (photo address, sex, age, work years, school, major, degree) and the first two
 * work-experience entries, each with company, position, time and duration. Every value, including
 * age and work years, is a string exposed through plain getters and setters. At construction the
 * caller chooses whether most fields start as empty strings or as null.
 */
package kd.tsc.tspr.business.domain.appfile.list.entity;

/**
 * 申请人列表：按列表形式展示卡片的详情
 */
public class AppFileListDetailViewVO {

    /**头像*/
    private String headAddress;
    /**性别*/
    private String sex;
    /**年龄*/
    private String age;
    /**工作年限*/
    private String workYears;
    /**院校*/
    private String school;
    /**专业*/
    private String major;
    /**学历*/
    private String degree;
    /**简历信息首段：公司名称*/
    private String companyNameFirst;
    /**简历信息首段：职位*/
    private String positionFirst;
    /**简历信息首段：任职时间*/
    private String workTimeFirst;
    /**简历信息首段：任职时长*/
    private String workTimeCountFirst;
    /**简历信息第二段：公司名称*/
    private String companyNameSecond;
    /**简历信息第二段：职位*/
    private String positionSecond;
    /**简历信息第二段：任职时间*/
    private String workTimeSecond;
    /**简历信息第二段：任职时长*/
    private String workTimeCountSecond;

    /**
     * With initEmptyVal true, thirteen fields start as "" so readers need no null check on them.
     * workTimeCountFirst and workTimeCountSecond are not touched and stay null in both cases. With
     * false the object is the same as one built by the no-argument constructor.
     */
    public AppFileListDetailViewVO(boolean initEmptyVal) {
        if (initEmptyVal) {
            this.headAddress = "";
            this.sex = "";
            this.age = "";
            this.workYears = "";
            this.school = "";
            this.major = "";
            this.degree = "";
            this.companyNameFirst = "";
            this.positionFirst = "";
            this.workTimeFirst = "";
            this.companyNameSecond = "";
            this.positionSecond = "";
            this.workTimeSecond = "";
        }
    }
    /**
     * Leaves every field null, so a caller fills in only the values it has and the rest read as
     * null rather than "".
     */
    public AppFileListDetailViewVO() {
    }


    public String getHeadAddress() {
        return headAddress;
    }

    public void setHeadAddress(String headAddress) {
        this.headAddress = headAddress;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getWorkYears() {
        return workYears;
    }

    public void setWorkYears(String workYears) {
        this.workYears = workYears;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getCompanyNameFirst() {
        return companyNameFirst;
    }

    public void setCompanyNameFirst(String companyNameFirst) {
        this.companyNameFirst = companyNameFirst;
    }

    public String getPositionFirst() {
        return positionFirst;
    }

    public void setPositionFirst(String positionFirst) {
        this.positionFirst = positionFirst;
    }

    public String getWorkTimeFirst() {
        return workTimeFirst;
    }

    public void setWorkTimeFirst(String workTimeFirst) {
        this.workTimeFirst = workTimeFirst;
    }

    public String getCompanyNameSecond() {
        return companyNameSecond;
    }

    public void setCompanyNameSecond(String companyNameSecond) {
        this.companyNameSecond = companyNameSecond;
    }

    public String getPositionSecond() {
        return positionSecond;
    }

    public void setPositionSecond(String positionSecond) {
        this.positionSecond = positionSecond;
    }

    public String getWorkTimeSecond() {
        return workTimeSecond;
    }

    public void setWorkTimeSecond(String workTimeSecond) {
        this.workTimeSecond = workTimeSecond;
    }

    /**
     * The duration accessors pair with workTimeFirst and workTimeSecond. Unlike the other fields
     * they have no empty-string default, so a caller must set them explicitly to avoid null.
     */
    public String getWorkTimeCountFirst() {
        return workTimeCountFirst;
    }

    public void setWorkTimeCountFirst(String workTimeCountFirst) {
        this.workTimeCountFirst = workTimeCountFirst;
    }

    public String getWorkTimeCountSecond() {
        return workTimeCountSecond;
    }

    public void setWorkTimeCountSecond(String workTimeCountSecond) {
        this.workTimeCountSecond = workTimeCountSecond;
    }
}
