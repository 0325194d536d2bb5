/*
 * Accumulates messages: ConcatMessage appends each one plus a newline to a string that starts
 * empty.
 */
package net.ixreria.darlmobile;

public class Message {
    private String Message;

    public Message() {
        Message = "";
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void ConcatMessage(String message) {
        Message += message + "\n";
    }
}
