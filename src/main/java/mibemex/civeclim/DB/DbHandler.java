/*
 * Keeps extraction sessions and their climate readings in a local SQLite database and answers
 * queries over them as plain string arrays. A session row in tExtracciones gets its date, time and
 * week stamp from getDateVariables when inserted, and the row id returned by setExtraccion is the
 * idExtraccion that later readings in tDatosClimaticos point back to. The read methods either list
 * rows or aggregate readings by extraction id, by date range, or by clavePredio through a subquery
 * on tExtracciones. Each public database method opens the shared db field, runs its statement, and
 * closes it before returning, so no connection outlives a call.
 */
package mibemex.civeclim.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Wraps the nested helper and one shared database handle. Callers get results as String arrays
 * whose positions follow the SELECT column order of each query.
 */
public class DbHandler {
    private Context context;
    private DBHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Leaves context and dbHelper null, so only getDateVariables can be used on an instance built
     * this way; any database method would fail when it tries to open through the helper.
     */
    public DbHandler() {
    }

    /**
     * Returns three strings for the current moment: the week-and-year stamp at index 0, the date
     * as yyyy-MM-dd at index 1, and hour:minute at index 2. setExtraccion's mapper stores them in
     * semanaAnio, fechaExtraccion and horaExtraccion.
     */
    public String[] getDateVariables() {
        String[] dateVariables = new String[3];
        Date date = new Date();
        long datetime = date.getTime();
        Calendar c = Calendar.getInstance();
        // A Monday week start with at least four days in week 1 makes WEEK_OF_YEAR follow ISO
        // 8601; with a locale default such as a Sunday start and a one-day first week, days near
        // the year boundary would get different numbers.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.setTime(date);
        String numberWeekOfYear;
        numberWeekOfYear = c.get(Calendar.WEEK_OF_YEAR) + "";
        // The week number is joined directly to the year with no separator or padding. Week 5
        // gives "5" followed by the four year digits, and week 12 gives "12" followed by them. The
        // result is stored in semanaAnio, which is VARCHAR(10). The year is the one the ISO week
        // belongs to: week 1 in late December counts for the next year, week 52 or 53 in early
        // January for the previous one.
        int anio = c.get(Calendar.YEAR);
        // Days late in December can already belong to week 1 of the next year, so the calendar
        // year is moved forward by one here.
        if (c.get(Calendar.WEEK_OF_YEAR) == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER) anio++;
        // Likewise the first days of January can still belong to week 52 or 53, so the year is
        // moved back by one.
        if (c.get(Calendar.WEEK_OF_YEAR) >= 52 && c.get(Calendar.MONTH) == Calendar.JANUARY) anio--;
        dateVariables[0] = numberWeekOfYear + anio;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(new Date());
        dateVariables[1] = strDate;
        // Hour and minute are not zero-padded, so 9:05 in the morning is stored as "9:5".
        dateVariables[2] = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
        System.out.println("TIME " + dateVariables[2]);
        return dateVariables;
    }

    /**
     * Only this constructor creates the helper, which the open methods below depend on.
     */
    public DbHandler(Context context) {
        this.context = context;
        dbHelper = new DBHelper(this.context);
    }

    /**
     * Both open methods overwrite the shared db field, which closeDB later closes; every public
     * database method pairs one open with one close.
     */
    private void openReadableDB() {
        db = dbHelper.getReadableDatabase();
    }

    private void openWriteableDB() {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * The null check covers a close before any open. A closed handle stays in the field, and the
     * next open replaces it through the helper.
     */
    private void closeDB() {
        if (db != null)
            db.close();
    }

    /**
     * Builds the insert values for one reading from a Bundle. A missing key gives the Bundle
     * default: 0 for the long and the double, and null for the strings.
     */
    private ContentValues MapperContentValuesDatosClimaticos(Bundle bDatosClimaticos) {

        ContentValues cv = new ContentValues();
        // The extraction id has to be the value setExtraccion returned for the parent session,
        // because every query below links readings to sessions through this column.
        cv.put("idExtraccion", bDatosClimaticos.getLong("idExtraccion"));
        cv.put("fechaLectura", bDatosClimaticos.getString("fechaLectura"));
        cv.put("horaLectura", bDatosClimaticos.getString("horaLectura"));
        cv.put("resistencia", bDatosClimaticos.getString("resistencia"));
        cv.put("KPA", bDatosClimaticos.getString("KPA"));
        // Only humedadSuelo is read as a double. The other measurements come in as strings and are
        // stored through the column's REAL affinity, so a numeric string such as "23.5" is saved
        // as a number.
        cv.put("humedadSuelo", (bDatosClimaticos.getDouble("humedadSuelo")));
        cv.put("temperaturaSuelo", (bDatosClimaticos.getString("temperaturaSuelo")));
        cv.put("humedadAerea", (bDatosClimaticos.getString("humedadAerea")));
        cv.put("temperaturaAerea", (bDatosClimaticos.getString("temperaturaAerea")));
        // New readings always start with status 1.
        cv.put("estatus", 1);
        return cv;
    }

    /**
     * Builds the insert values for a session. The date, time and week come from getDateVariables
     * at insert time, not from the Bundle, so a session is stamped when it is saved.
     */
    private ContentValues MapperContentValuesExtraccciones(Bundle bExtraccion) {
        String[] fechasHoras = getDateVariables();
        ContentValues cv = new ContentValues();
        cv.put("idUsuario", bExtraccion.getInt("idUsuario"));
        cv.put("nomProgramaVigilancia", bExtraccion.getString("nomProgramaVigilancia"));
        cv.put("clavePredio", bExtraccion.getString("clavePredio"));
        cv.put("longitud", bExtraccion.getString("longitud"));
        cv.put("latitud", bExtraccion.getString("latitud"));
        cv.put("altitud", bExtraccion.getString("altitud"));
        cv.put("fechaExtraccion", fechasHoras[1]);
        cv.put("horaExtraccion", fechasHoras[2]);
        cv.put("semanaAnio", fechasHoras[0]);
        cv.put("estatus", DbConstants.REGISTRADO);
        return cv;
    }

    /**
     * Returns the new row id, or -1 when the insert fails. Because idExtraccion is declared
     * INTEGER PRIMARY KEY, the row id is the idExtraccion itself.
     */
    public long setExtraccion(Bundle bExtraccion) {
        long rowID = -1;
        openWriteableDB();
        rowID = db.insert("tExtracciones", null, MapperContentValuesExtraccciones(
                bExtraccion));

        closeDB();
        return rowID;
    }

    /**
     * Inserts one reading and returns its idDatoClimatico, or -1 on failure.
     */
    public long setDatoClimatico(Bundle bDatoClimatico) {
        long rowID = -1;
        openWriteableDB();
        rowID = db.insert("tDatosClimaticos", null, MapperContentValuesDatosClimaticos(
                bDatoClimatico));
        closeDB();
        return rowID;
    }

    /**
     * Lists sessions with status 1 or 2 as rows of six strings in the column order of the SELECT.
     * With no matching rows the result is an empty outer array.
     */
    public String[][] getExtracciones() {
        openReadableDB();
        String query = "";
        int[] dimension = new int[2];
        String[][] aExtracciones;
        query = "SELECT idExtraccion, clavePredio, fechaExtraccion, horaExtraccion, semanaAnio, estatus FROM tExtracciones WHERE (estatus = 1 OR estatus = 2)";
        System.out.println("QUERY " + query);
        Cursor cursor = db.rawQuery(query, null);
        dimension[0] = cursor.getCount();
        dimension[1] = cursor.getColumnCount();
        // The array is sized from getCount before iterating, so each cursor row fills exactly one
        // slot.
        aExtracciones = new String[dimension[0]][dimension[1]];
        int i = 0;
        try {
            while (cursor.moveToNext()) {
                aExtracciones[i][0] = cursor.getString(0);
                aExtracciones[i][1] = cursor.getString(1);
                aExtracciones[i][2] = cursor.getString(2);
                aExtracciones[i][3] = cursor.getString(3);
                aExtracciones[i][4] = cursor.getString(4);
                aExtracciones[i][5] = cursor.getString(5);
                i++;
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return aExtracciones;
    }

    /**
     * Returns the nine columns of one session in SELECT order, but only while its status is 1. If
     * no row matches, every slot stays null. Since idExtraccion is the primary key, the loop sets
     * the values at most once.
     */
    public String[] getDatosExtraccion(String idExtraccion, String numSemana) {
        openReadableDB();
        String query = "";
        String[] aDatosExtracciones;
        query = "SELECT idUsuario, nomProgramaVigilancia, clavePredio, fechaExtraccion, horaExtraccion, semanaAnio, longitud, latitud, altitud FROM tExtracciones WHERE idExtraccion = ? AND estatus = 1";
        Log.e("QUERY EXTRACCION", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(idExtraccion)});
        aDatosExtracciones = new String[cursor.getColumnCount()];
        try {
            while (cursor.moveToNext()) {
                aDatosExtracciones[0] = cursor.getString(0);
                aDatosExtracciones[1] = cursor.getString(1);
                aDatosExtracciones[2] = cursor.getString(2);
                aDatosExtracciones[3] = cursor.getString(3);
                aDatosExtracciones[4] = cursor.getString(4);
                aDatosExtracciones[5] = cursor.getString(5);
                aDatosExtracciones[6] = cursor.getString(6);
                aDatosExtracciones[7] = cursor.getString(7);
                aDatosExtracciones[8] = cursor.getString(8);
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return aDatosExtracciones;
    }

    /**
     * Returns every reading of one session as rows of eight strings in SELECT order, with no
     * status filter.
     */
    public String[][] getDatosClimaticos(String idExtraccion) {
        openReadableDB();
        String query = "";
        int[] dimension = new int[2];
        String[][] datosClimaticos;
        query = "SELECT fechaLectura, horaLectura, resistencia, KPA, humedadSuelo, temperaturaSuelo, humedadAerea, temperaturaAerea FROM tDatosClimaticos WHERE idExtraccion = ?";
        Log.e("QUERY DATOSCLIMATICOS", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(idExtraccion)});
        dimension[0] = cursor.getCount();
        dimension[1] = cursor.getColumnCount();
        datosClimaticos = new String[dimension[0]][dimension[1]];
        int i = 0;
        try {
            while (cursor.moveToNext()) {
                datosClimaticos[i][0] = cursor.getString(0);
                datosClimaticos[i][1] = cursor.getString(1);
                datosClimaticos[i][2] = cursor.getString(2);
                datosClimaticos[i][3] = cursor.getString(3);
                datosClimaticos[i][4] = cursor.getString(4);
                datosClimaticos[i][5] = cursor.getString(5);
                datosClimaticos[i][6] = cursor.getString(6);
                datosClimaticos[i][7] = cursor.getString(7);
                i++;
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return datosClimaticos;
    }

    /**
     * Sets the status of one session. An id that matches no row changes nothing, and no result is
     * returned.
     */
    public void setStatusExtraccion(String idExtraccion, int newStatus) {
        Log.e("IDEXTRACCION", idExtraccion);
        Log.e("newStatus", String.valueOf(newStatus));
        openWriteableDB();
        ContentValues args = new ContentValues();
        args.put("estatus", newStatus);
        String[] whereArgs = {String.valueOf(idExtraccion)};
        db.update("tExtracciones", args, "idExtraccion=?", whereArgs);
        closeDB();
    }

    /**
     * Computes the rounded maximum, minimum and average of soil moisture, soil temperature, air
     * moisture and air temperature for one session. Slots 0 to 11 come in that max, min, avg order
     * per measurement. The id is an int joined straight into the SQL text.
     */
    public String[] getEstadisticosExtraccion(int idExtraccion) {
        openReadableDB();
        String query = "";
        String[] aDatosExtracciones;
        // An aggregate with no GROUP BY always yields exactly one row, even when nothing matches.
        // In that case every value is NULL and getString returns null. ROUND with no digit count
        // rounds to a whole number, so 23.6 gives 24.0.
        query = "SELECT " +
                "ROUND(MAX(humedadsuelo)), ROUND(MIN(humedadsuelo)), ROUND(AVG(humedadsuelo)), " +
                "ROUND(MAX(temperaturasuelo)), ROUND(MIN(temperaturasuelo)), ROUND(AVG(temperaturasuelo)), " +
                "ROUND(MAX(humedadaerea)), ROUND(MIN(humedadaerea)), ROUND(AVG(humedadaerea)), " +
                "ROUND(MAX(temperaturaaerea)), ROUND(MIN(temperaturaaerea)), ROUND(AVG(temperaturaaerea)) " +
                "FROM tDatosClimaticos WHERE idextraccion = " + idExtraccion;
        Log.e("ESTADISTICOS EXTRACCION", query);
        Cursor cursor = db.rawQuery(query, null);
        // Sizing the array by column count gives twelve slots, one for each aggregate.
        aDatosExtracciones = new String[cursor.getColumnCount()];
        try {
            while (cursor.moveToNext()) {
                aDatosExtracciones[0] = cursor.getString(0);
                aDatosExtracciones[1] = cursor.getString(1);
                aDatosExtracciones[2] = cursor.getString(2);
                aDatosExtracciones[3] = cursor.getString(3);
                aDatosExtracciones[4] = cursor.getString(4);
                aDatosExtracciones[5] = cursor.getString(5);
                aDatosExtracciones[6] = cursor.getString(6);
                aDatosExtracciones[7] = cursor.getString(7);
                aDatosExtracciones[8] = cursor.getString(8);
                aDatosExtracciones[9] = cursor.getString(9);
                aDatosExtracciones[10] = cursor.getString(10);
                aDatosExtracciones[11] = cursor.getString(11);
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return aDatosExtracciones;
    }

    /**
     * Gives the same twelve statistics as getEstadisticosExtraccion, over all readings whose
     * fechaLectura falls in the range, across every session.
     */
    public String[] getEstadisticosExtraccionFechas(String fechaInicial, String fechaFinal) {
        openReadableDB();
        String query = "";
        String[] aDatosExtracciones;
        // BETWEEN includes both ends and compares these values as text. Text order matches date
        // order only when fechaLectura and both bounds use the same zero-padded year-first form,
        // such as yyyy-MM-dd.
        query = "SELECT " +
                "ROUND(MAX(humedadsuelo)), ROUND(MIN(humedadsuelo)), ROUND(AVG(humedadsuelo)), " +
                "ROUND(MAX(temperaturasuelo)), ROUND(MIN(temperaturasuelo)), ROUND(AVG(temperaturasuelo)), " +
                "ROUND(MAX(humedadaerea)), ROUND(MIN(humedadaerea)), ROUND(AVG(humedadaerea)), " +
                "ROUND(MAX(temperaturaaerea)), ROUND(MIN(temperaturaaerea)), ROUND(AVG(temperaturaaerea)) " +
                "FROM tDatosClimaticos WHERE fechaLectura BETWEEN ? AND ?";
        Log.e("ESTADISTICOS EXTRACCION", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fechaInicial), String.valueOf(fechaFinal)});
        aDatosExtracciones = new String[cursor.getColumnCount()];
        try {
            while (cursor.moveToNext()) {
                aDatosExtracciones[0] = cursor.getString(0);
                aDatosExtracciones[1] = cursor.getString(1);
                aDatosExtracciones[2] = cursor.getString(2);
                aDatosExtracciones[3] = cursor.getString(3);
                aDatosExtracciones[4] = cursor.getString(4);
                aDatosExtracciones[5] = cursor.getString(5);
                aDatosExtracciones[6] = cursor.getString(6);
                aDatosExtracciones[7] = cursor.getString(7);
                aDatosExtracciones[8] = cursor.getString(8);
                aDatosExtracciones[9] = cursor.getString(9);
                aDatosExtracciones[10] = cursor.getString(10);
                aDatosExtracciones[11] = cursor.getString(11);
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return aDatosExtracciones;
    }

    /**
     * Lists each distinct clavePredio found in tExtracciones, in the order SQLite returns them. A
     * session stored without a key adds one null entry.
     */
    public String[] getClavesCiveclim() {
        openReadableDB();
        String query = "";
        String[] clavesPrediosCiveclim;
        query = "SELECT DISTINCT clavePredio FROM tExtracciones";
        Log.e("QUERY clavespredios", query);
        Cursor cursor = db.rawQuery(query, null);
        clavesPrediosCiveclim = new String[cursor.getCount()];
        int i = 0;
        try {
            while (cursor.moveToNext()) {
                clavesPrediosCiveclim[i] = cursor.getString(0);
                i++;
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return clavesPrediosCiveclim;
    }

    /**
     * Gives the twelve statistics for readings in the date range whose session has the given
     * clavePredio. The subquery first collects that key's session ids, and the readings are then
     * filtered by membership.
     */
    public String[] getEstadisticosClavePredioCiveclim(String fechaInicial, String fechaFinal, String clavePredioCiveclim) {
        openReadableDB();
        String query = "";
        String[] aDatosExtracciones;
        query = "SELECT ROUND(MAX(humedadsuelo)), ROUND(MIN(humedadsuelo)), ROUND(AVG(humedadsuelo)), ROUND(MAX(temperaturasuelo))," +
                " ROUND(MIN(temperaturasuelo)), ROUND(AVG(temperaturasuelo)), ROUND(MAX(humedadaerea)), ROUND(MIN(humedadaerea))," +
                " ROUND(AVG(humedadaerea)), ROUND(MAX(temperaturaaerea)), ROUND(MIN(temperaturaaerea)), ROUND(AVG(temperaturaaerea)) " +
                "FROM tDatosClimaticos " +
                " WHERE fechaLectura BETWEEN ? AND ?" +
                " AND idExtraccion IN (" +
                "SELECT idExtraccion FROM tExtracciones" +
                " WHERE clavePredio = ?)";
        Log.e("ESTADISTICOS EXTRACCION", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fechaInicial), String.valueOf(fechaFinal),
                String.valueOf(clavePredioCiveclim)});
        aDatosExtracciones = new String[cursor.getColumnCount()];
        try {
            while (cursor.moveToNext()) {
                aDatosExtracciones[0] = cursor.getString(0);
                aDatosExtracciones[1] = cursor.getString(1);
                aDatosExtracciones[2] = cursor.getString(2);
                aDatosExtracciones[3] = cursor.getString(3);
                aDatosExtracciones[4] = cursor.getString(4);
                aDatosExtracciones[5] = cursor.getString(5);
                aDatosExtracciones[6] = cursor.getString(6);
                aDatosExtracciones[7] = cursor.getString(7);
                aDatosExtracciones[8] = cursor.getString(8);
                aDatosExtracciones[9] = cursor.getString(9);
                aDatosExtracciones[10] = cursor.getString(10);
                aDatosExtracciones[11] = cursor.getString(11);
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return aDatosExtracciones;
    }

    /**
     * Counts readings for one clavePredio that fall inside all four inclusive ranges: date, hour,
     * air moisture and air temperature. It returns the count halved as a single-element array.
     */
    public String[] getHorasFavorables(String fechaInicial, String fechaFinal, String horaInicial, String horaFinal, String humedadAereaInicial, String humedadAereaFinal, String temperaturaAereaInicial, String temperaturaAereaFinal, String clavePredioCiveclim) {
        openReadableDB();
        String query = "";
        String[] aHorasFavorables;
        // Both operands are integers, so SQLite divides without a remainder: 7 matching readings
        // give 3. The bound moisture and temperature strings are compared numerically because the
        // REAL affinity of those columns is applied to them.
        query = "SELECT COUNT(idDatoClimatico) / 2 AS HF FROM tDatosClimaticos" +
                " WHERE fechaLectura between ? AND ?" +
                " AND horaLectura >= ? AND horaLectura <= ?" +
                " AND humedadAerea >= ? AND humedadAerea <= ?" +
                " AND temperaturaAerea >= ? AND temperaturaAerea <= ?" +
                " AND idExtraccion IN (" +
                "SELECT idExtraccion FROM tExtracciones " +
                " WHERE clavePredio = ?)";
        Log.e("QUERY HF totales", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fechaInicial), String.valueOf(fechaFinal),
                String.valueOf(horaInicial), String.valueOf(horaFinal),
                String.valueOf(humedadAereaInicial), String.valueOf(humedadAereaFinal),
                String.valueOf(temperaturaAereaInicial), String.valueOf(temperaturaAereaFinal),
                String.valueOf(clavePredioCiveclim)});
        // COUNT with no GROUP BY always gives one row, so the array always has length 1.
        aHorasFavorables = new String[cursor.getCount()];
        int i = 0;
        try {
            while (cursor.moveToNext()) {
                aHorasFavorables[i] = cursor.getString(0);
                i++;
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return aHorasFavorables;
    }

    /**
     * Returns one row per reading date for the clavePredio, with the date at index 0 and the day's
     * value at index 1. That value is the mean of the day's highest and lowest air temperature
     * minus temperaturaBase.
     */
    public String[][] getUnidadesCalorPorDia(String fechaInicio, String fechaFinal, String temperaturaBase, String clavePredioCiveclim) {
        openReadableDB();
        String query = "";
        int[] dimension = new int[2];
        String[][] unidadesCalorPorDia;

        // The first parameter is the base temperature, so the bind order below starts with it
        // rather than with the dates. For example, a day with a highest reading of 30 and a lowest
        // of 10 against a base of 10 gives (30 + 10) / 2 - 10 = 10. A value can be negative,
        // because nothing here clamps it at zero.
        query = "SELECT fechaLectura, (" +
                "(MAX(temperaturaAerea)+ MIN(temperaturaAerea)) / 2) - ? FROM tDatosClimaticos" +
                " WHERE fechaLectura  between ? AND ?" +
                " AND idExtraccion IN (" +
                "SELECT idExtraccion  FROM tExtracciones " +
                " WHERE clavePredio = ?)" +
                " GROUP BY fechaLectura";
        Log.e("UNIDADES CALOR POR DIA", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(temperaturaBase), String.valueOf(fechaInicio),
                String.valueOf(fechaFinal), String.valueOf(clavePredioCiveclim)});
        dimension[0] = cursor.getCount();
        dimension[1] = cursor.getColumnCount();
        // Rows come grouped by fechaLectura, one per distinct date, so the array has one entry per
        // day that has readings.
        unidadesCalorPorDia = new String[dimension[0]][dimension[1]];
        int i = 0;
        try {
            while (cursor.moveToNext()) {
                unidadesCalorPorDia[i][0] = cursor.getString(0);
                unidadesCalorPorDia[i][1] = cursor.getString(1);
                Log.e("Unidades calor", String.valueOf(cursor.getString(1)));
                i++;
            }
        } finally {
            cursor.close();
        }
        closeDB();
        return unidadesCalorPorDia;
    }

    /**
     * Opens the database file named in DbConstants at the version given there, creating the schema
     * on first use.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
        }

        /**
         * Creates the readings, sessions and user tables. IF NOT EXISTS makes running it again
         * leave existing tables and their data as they are. tDatosUsuario is created here but no
         * method above reads or writes it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // tDatosClimaticos
            db.execSQL("CREATE TABLE IF NOT EXISTS tDatosClimaticos"
                    + " ( idDatoClimatico INTEGER PRIMARY KEY, "
                    + "idExtraccion INTEGER, fechaLectura DATE, horaLectura DATE, "
                    + "resistencia REAL, KPA REAL, "
                    + "humedadSuelo REAL, temperaturaSuelo REAL, "
                    + "humedadAerea REAL, temperaturaAerea REAL, "
                    + "estatus INTEGER" + ");");

            // tExtracciones
            db.execSQL("CREATE TABLE IF NOT EXISTS tExtracciones"
                    + " ( "
                    + "idExtraccion INTEGER PRIMARY KEY, "
                    + "idUsuario INTEGER NOT NULL, "
                    + "nomProgramaVigilancia VARCHAR(100), "
                    + "clavePredio VARCHAR(50), "
                    + "fechaExtraccion DATE, "
                    + "horaExtraccion DATE, "
                    + "semanaAnio VARCHAR(10), "
                    + "longitud VARCHAR(50), "
                    + "latitud VARCHAR(50), "
                    + "altitud VARCHAR(10), "
                    + "estatus INTEGER" + ");");

            // tDatosUsuario
            db.execSQL("CREATE TABLE IF NOT EXISTS tDatosUsuario"
                    + " ( idUsuario"
                    + " INTEGER PRIMARY KEY, "
                    + "nombre VARCHAR(100), "
                    + "appat VARCHAR(100), "
                    + "apmat VARCHAR(100), "
                    + "email VARCHAR(100), "
                    + "estado VARCHAR(50), "
                    + "dependecia_empresa VARCHAR(100), "
                    + "estatus INTEGER);");
        }

        /**
         * Does nothing, so raising DATABASE_VERSION keeps the existing tables unchanged. Schema
         * edits in onCreate only reach new installs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
