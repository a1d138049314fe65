/*
 * Lists the kinds of entity that can be extracted. EntityExtractor selects sub-extractors by these
 * values and matches list keys against their exact names through valueOf and name().
 */
package com.cylatra.tm.document;

public enum SemanticType {
	Term, Name, Phone_num, Location, Location_Extend, Address, Organization, Bank_account, CreditCard_Number, License_plate, Mail_address, Identification_Number, Education, Family_Members, Marriage, Certification, IP_address, DateTime, Money, Event, Object, Unified_Number, Country_Code, Hong_Kong_Identification_Number
}
