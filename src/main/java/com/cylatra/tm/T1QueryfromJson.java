/*
 * Holds one entry of the request's query list as Gson fills it. Its getters and setters only read
 * and write the fields.
 */
package com.cylatra.tm;

/**
* T1QueryfromJson
*  - Json string 解析,取得單一querylist資訊
*/
public class T1QueryfromJson {
    private String dockey;
    /**
     * Boxed, so an absent limitnumber stays null until a caller unboxes it to int.
     */
    private Integer limitnumber;
    private String method;
    /**
     * Because the field name is capitalised, the JSON key must be "Term", not "term".
     */
    private String  Term;
    private String ordertype;
    
        public String getDockey(){
            return this.dockey;
        }
        
        public void setDockey(String dockey){
            this.dockey = dockey;
        }
        
        public Integer getLimitNumber(){
            return this.limitnumber;
        }
        
        public void setLimitNumber(Integer limitnumber){
            this.limitnumber = limitnumber;
        }

        public String getMethod(){
            return this.method;
        }
        
        public void setMethod(String method){
            this.method = method;
        }

        public String getTerm(){
            return this.Term;
        }
        
        public void setTerm(String Term){
            this.Term = Term;
        }
        
        public String getOrderType(){
            return this.ordertype;
        }
        
        public void setOrderType(String ordertype){
            this.ordertype = ordertype;
        }                
}
