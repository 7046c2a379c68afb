/*
 * Return reason with an integer id, its text, and string valid_for and book_inventry_loss values.
 */
package com.selsarel.delivery.Models;

public class Sales_return_reason {

    public Integer reason_id;
    public String reason;
    public String valid_for;
    public String book_inventry_loss;


}
