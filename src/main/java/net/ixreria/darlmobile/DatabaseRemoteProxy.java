/*
 * Reads and writes three remote MySQL databases over JDBC through static methods. Each method
 * opens a fresh connection with GetStatement, runs its SQL and closes that connection in a finally
 * block, so no connection outlives a call. GetAllCisterne and GetAllElicotteri map result rows
 * into lists, VerificaPIN looks up one Dipendente by PIN, and AddTrasferimentoCarburante moves
 * litres between tanks and logs the move in one transaction. Calls share no state beyond the
 * constant addresses and login.
 */
package net.ixreria.darlmobile;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseRemoteProxy {

    /**
     * The three URLs differ only in database name; they share one user and password and get the
     * same host substitution in GetStatement.
     */
    private static final String url = "jdbc:mysql://203.0.113.10/fuelmanager";
    private static final String Urljepsonmanager = "jdbc:mysql://203.0.113.10/staffmanager";
    private static final String UrlDARL = "jdbc:mysql://203.0.113.10/appdb";
    private static final String user = "root";
    private static final String password = "DB_PASSWORD";

    // Returns null when the JDBC driver is missing. The server's host comes from the darl.db.host
    // setting, read at each connection; without it, the address named above.
    private static Statement GetStatement(String url) throws SQLException {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            String host = System.getProperty("darl.db.host", "203.0.113.10");
            // The returned Statement is the caller's only handle on the new connection, so callers
            // reach it with getConnection to prepare further statements and must close it.
            return DriverManager.getConnection(url.replace("203.0.113.10", host), user, password).createStatement();
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    public static List<Cisterna> GetAllCisterne() throws SQLException {
        List<Cisterna> cisterne = new ArrayList<>();
        // A null statement, returned when the driver is missing, makes both the query and the
        // finally block throw NullPointerException.
        Statement statement = GetStatement(url);
        try {
            // The column positions 1 to 7 read in the loop follow this SELECT list. The inner join
            // keeps only tanks whose IdTipologiaCisterna matches a tipologiacisterna row, and rows
            // arrive sorted by Nome.
            ResultSet res = statement.executeQuery("SELECT cisterna.Id, cisterna.Capienza, cisterna.Giacenza, cisterna.Latitudine, cisterna.Longitudine, cisterna.Nome, tipologiacisterna.Descrizione FROM cisterna INNER JOIN tipologiacisterna on cisterna.IdTipologiaCisterna = tipologiacisterna.Id order by cisterna.Nome");
            while (res.next()) {
                Cisterna cisterna = new Cisterna();
                cisterna.setId(res.getInt(1));
                cisterna.setCapienza(res.getDouble(2));
                cisterna.setGiacenza(res.getDouble(3));
                cisterna.setLatitudine(res.getDouble(4));
                cisterna.setLongitudine(res.getDouble(5));
                cisterna.setNome(res.getString(6));
                cisterna.setTipologiaCisterna(res.getString(7));
                cisterne.add(cisterna);
            }
        } finally {
            // Closing the connection also closes its statements and result sets.
            statement.getConnection().close();
        }
        return cisterne;
    }

    public static List<Elicottero> GetAllElicotteri() throws SQLException {
        List<Elicottero> elicotteri = new ArrayList<>();
        Statement statement = GetStatement(url);
        try {
            // With no ORDER BY, list order is whatever the server returns; an empty table gives an
            // empty list.
            ResultSet res = statement.executeQuery("SELECT Id, Marca, Modello FROM elicottero");
            while (res.next()) {
                Elicottero elicottero = new Elicottero();
                elicottero.setId(res.getInt(1));
                elicottero.setMarca(res.getString(2));
                elicottero.setModello(res.getString(3));
                elicotteri.add(elicottero);
            }
        } finally {
            statement.getConnection().close();
        }
        return elicotteri;
    }

    public static Dipendente VerificaPIN(String PinDipendente) throws SQLException {
        Statement statement = GetStatement(Urljepsonmanager);
        // Created before the query so that a PIN with no match returns an object with Id 0 and
        // null names instead of null.
        Dipendente dipendente = new Dipendente();
        try {
            PreparedStatement query = statement.getConnection().prepareStatement("SELECT Id,Cognome,Nome FROM dipendenti WHERE PIN=?");
            query.setString(1, PinDipendente);
            ResultSet res = query.executeQuery();
            // If several employees share a PIN, each row overwrites the previous one, so the last
            // row returned wins.
            while (res.next()) {
                dipendente.setId(res.getInt(1));
                dipendente.setCognome(res.getString(2));
                dipendente.setNome(res.getString(3));
            }
        } finally {
            statement.getConnection().close();
        }
        return dipendente;
    }

    public static void AddTrasferimentoCarburante(Integer idDipendente, String nomeDipendente, String cognomeDipendente, double litri, Integer idOrigine, Integer idDestinazione, Integer idElicottero, String sitoOrigine, String sitoDestinazione) throws SQLException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // One timestamp string in yyyy-MM-dd HH:mm:ss form fills both DataInserimento and
        // DataDichiarata.
        String d = dateFormat.format(date);
        Statement statement = GetStatement(url);
        try {
            // One transaction: each tank row is locked as its stock is read, so a concurrent
            // transfer waits for this one instead of overwriting it, and an error leaves nothing
            // half written, since closing the connection without a commit rolls back.
            statement.getConnection().setAutoCommit(false);
            double giacenza = 0.0;
            ResultSet res;
            if(idOrigine != null) {
                double giacenzaOrigine = 0.0;
                // With a stock of 500 and litri 120 the origin is left at 380; if no tank has this
                // id, the loop never runs and the UPDATE matches no row.
                res = statement.executeQuery("SELECT Giacenza FROM cisterna WHERE Id=" + idOrigine + " FOR UPDATE");
                while (res.next()) {
                    giacenzaOrigine = res.getDouble(1);
                }
                statement.execute("UPDATE cisterna SET Giacenza=" + (giacenzaOrigine - litri) + " WHERE Id=" + idOrigine);
            }
            if(idDestinazione != null) {
                // When origin and destination are the same tank, this read sees the already
                // lowered value inside the transaction, so 500 becomes 380 and then 500 again.
                res = statement.executeQuery("SELECT Giacenza FROM cisterna WHERE Id=" + idDestinazione + " FOR UPDATE");
                while (res.next()) {
                    giacenza = res.getDouble(1);
                }
                statement.execute("UPDATE cisterna SET Giacenza=" + (giacenza + litri) + " WHERE Id=" + idDestinazione);
            }
            // Null ids are written as SQL null and the others as quoted literals. The employee
            // names and the two site strings fill the four placeholders, and Contalitri is always
            // 0.
            PreparedStatement insert = statement.getConnection().prepareStatement("INSERT INTO caricoscaricocarburante (IdDipendente,NomeDipendente,CognomeDipendente,IdCisternaOrigine,IdCisternaDestinazione,IdElicottero,DataInserimento,DataDichiarata,Litri,OrigineEsterna,DestinazioneEsterna,Contalitri) VALUES ('" + idDipendente + "',?,?," +
                    (idOrigine != null ? ("'" + idOrigine + "'") : "null") + ","
                    + (idDestinazione != null ? ("'" + idDestinazione + "'") : "null") + ","
                    + (idElicottero != null ? ("'" + idElicottero + "'") : "null") + ",'" +
                    d + "','" +
                    d + "','" +
                    litri + "',?,?,'" +
                    0 + "'" +
                    ")");
            insert.setString(1, nomeDipendente);
            insert.setString(2, cognomeDipendente);
            insert.setString(3, sitoOrigine);
            insert.setString(4, sitoDestinazione);
            insert.execute();
            statement.getConnection().commit();
        } finally {
            statement.getConnection().close();
        }


    }

}
