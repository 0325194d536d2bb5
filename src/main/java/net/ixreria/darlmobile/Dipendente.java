/*
 * Holds one employee row's Id, Nome and Cognome; toString gives the surname, a space, then the
 * name, and shows "null null" when both are unset.
 */
package net.ixreria.darlmobile;

public class Dipendente {
    private int Id;
    private String Nome;
    private String Cognome;
    public int getId() {
        return Id;
    }
    public void setId(int id) {
        Id = id;
    }
    public String getCognome() {
        return Cognome;
    }
    public void setCognome(String cognome) {
        Cognome = cognome;
    }
    public String getNome() {
        return Nome;
    }
    public void setNome(String nome) {
        Nome = nome;
    }
    @Override
    public String toString() {
        return this.getCognome() + " " + this.getNome();
    }
}
