/*
 * Holds one helicopter row's Id, Marca and Modello; toString returns Marca alone, so anything that
 * prints the object shows only that field, or null when it is unset.
 */
package net.ixreria.darlmobile;

public class Elicottero {
    private int Id;
    private String Marca;
    private String Modello;
    public int getId() {
        return Id;
    }
    public void setId(int id) {
        Id = id;
    }
    public String getMarca() {
        return Marca;
    }
    public void setMarca(String marca) {
        Marca = marca;
    }
    public String getModello() {
        return Modello;
    }
    public void setModello(String modello) {
        Modello = modello;
    }
    @Override
    public String toString() {
        return this.getMarca();
    }
}
