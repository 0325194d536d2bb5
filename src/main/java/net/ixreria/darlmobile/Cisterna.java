/*
 * Plain holder for a cistern's capacity, stock, id, coordinates, name and type, with a getter and
 * setter for each and no validation. Numbers default to 0 and strings to null until set.
 */
package net.ixreria.darlmobile;

public class Cisterna {
    private double Capienza;
    private double Giacenza;
    private int Id;
    private double Latitudine;
    private double Longitudine;
    private String Nome;
    private String TipologiaCisterna;

    /**
     * Returns the name, so a list or spinner that renders items through toString shows the name. A
     * cistern with no name set returns null here.
     */
    @Override
    public String toString() {
        return getNome();
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public double getCapienza() {
        return Capienza;
    }

    public void setCapienza(double capienza) {
        Capienza = capienza;
    }

    public double getGiacenza() {
        return Giacenza;
    }

    public void setGiacenza(double giacenza) {
        Giacenza = giacenza;
    }

    public double getLatitudine() {
        return Latitudine;
    }

    public void setLatitudine(double latitudine) {
        Latitudine = latitudine;
    }

    public double getLongitudine() {
        return Longitudine;
    }

    public void setLongitudine(double longitudine) {
        Longitudine = longitudine;
    }

    public String getTipologiaCisterna() {
        return TipologiaCisterna;
    }

    public void setTipologiaCisterna(String tipologiaCisterna) {
        TipologiaCisterna = tipologiaCisterna;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }
}
