/*
 * Carries one doctor's profile, such as hospital, title, specialties, counts and price, together
 * with an error code and message, in one mutable object. Every field has a plain getter and setter
 * with no validation. Fields stay null, 0 or false until set, and the accessor names keep the
 * underscore field names.
 */
package com.gardedor.define.bean;

public class DoctorInfo {
    private String id;
    private String image;
    private String name;
    private String hospital;
    private String hospital_grade;
    private String title;
    private String good_at;
    private String description;
    private String clinic_name;
    private int fans_num;
    /**
     * getTags and setTags pass the array reference itself, so a caller who edits the returned
     * array also changes this object's tags; null stays null.
     */
    private String[] tags;
    private boolean is_famous_doctor;
    /**
     * These two rates are kept as strings while recommend_rate below is an int, so callers cannot
     * assume one numeric format for all of them.
     */
    private String good_rate;
    private String solution_score;
    private int reply_num;
    private int recommend_rate;
    /**
     * Price and the counts are plain ints with no range check, so negative values are stored as
     * given.
     */
    private int price;
    private int reward_num;
    /**
     * error and error_msg sit beside the profile fields, so one instance can carry a failed result
     * instead of, or as well as, a profile; nothing here links the two.
     */
    private int error;
    private String error_msg;

    public String getClinic_name() {
        return clinic_name;
    }

    public String getDescription() {
        return description;
    }

    public int getError() {
        return error;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getFans_num() {
        return fans_num;
    }

    public String getGood_at() {
        return good_at;
    }

    public String getGood_rate() {
        return good_rate;
    }

    public String getHospital() {
        return hospital;
    }

    public String getHospital_grade() {
        return hospital_grade;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getRecommend_rate() {
        return recommend_rate;
    }

    public int getReply_num() {
        return reply_num;
    }

    public int getReward_num() {
        return reward_num;
    }

    public String getSolution_score() {
        return solution_score;
    }

    public String[] getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    /**
     * This boolean getter is named after the field itself, while the matching setter is
     * setIs_famous_doctor, so any lookup by accessor name needs both spellings.
     */
    public boolean is_famous_doctor() {
        return is_famous_doctor;
    }

    public void setClinic_name(String clinic_name) {
        this.clinic_name = clinic_name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public void setGood_at(String good_at) {
        this.good_at = good_at;
    }

    public void setGood_rate(String good_rate) {
        this.good_rate = good_rate;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setHospital_grade(String hospital_grade) {
        this.hospital_grade = hospital_grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_famous_doctor(boolean is_famous_doctor) {
        this.is_famous_doctor = is_famous_doctor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRecommend_rate(int recommend_rate) {
        this.recommend_rate = recommend_rate;
    }

    public void setReply_num(int reply_num) {
        this.reply_num = reply_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public void setSolution_score(String solution_score) {
        this.solution_score = solution_score;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
