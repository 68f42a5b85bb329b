package contact;

import app.model.DateValue;

/**
 * The data of one phone contact as the publisher editor exchanges it with the contacts app: the
 * contact's ids, names, phones (home, mobile, work), e-mail, postal address, birthday and notes.
 * A null field means "not given".
 */
public final class ContactInfo {

    public String contactId;
    public String rawContactId;
    public String firstName;
    public String middleName;
    public String lastName;
    public String phone;
    public String mobile;
    public String work;
    public String email;
    public String street;
    public String city;
    public String notes;
    public DateValue date;
}
