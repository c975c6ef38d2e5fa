/*
 * Holds the names, schema and status codes the SQLite layer shares: the database file name and
 * version, three CREATE TABLE statements, and the column names of each table. The CREATE
 * statements use IF NOT EXISTS, so running them on a database that already has these tables leaves
 * the tables untouched. Each column constant must spell its column exactly as the CREATE text
 * does.
 */
package mibemex.civeclim.DB;

public class DbConstants {

    public static final String APP_VERSION = "1.0";

    public static final String DATABASE_NAME = "dbciveclim.db";

    // Final static para llevar el registro del cambio de actualización de la base de datos
    public static final int DATABASE_VERSION = 1;

    //TABLAS
    public static final String TABLE_DATOS_USUARIO = "tDatosUsuario";
    /**
     * The table name constants are concatenated into the CREATE statements below, so renaming one
     * also renames the table those statements create.
     */
    public static final String TABLE_EXTRACCIONES = "tExtracciones";
    public static final String TABLE_DATOS_CLIMATICOS = "tDatosClimaticos";


    //Comandos SQL para crear las tablas
    public static final String TABLE_DATOS_USUARIO_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_DATOS_USUARIO + " (" +
            " idUsuario INTEGER PRIMARY KEY, nombre VARCHAR(100), appat VARCHAR(100), apmat VARCHAR(100), email VARCHAR(100), estado VARCHAR(50), dependecia_empresa VARCHAR(100), estatus INTEGER);";

    /**
     * idUsuario is NOT NULL, which ties each extraction to a user id, but no foreign key is
     * declared, so SQLite does not check that the user row exists; INTEGER PRIMARY KEY makes
     * idExtraccion the rowid, assigned automatically when omitted.
     */
    public static final String TABLE_EXTRACCIONES_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_EXTRACCIONES + " (" +
            " idExtraccion INTEGER PRIMARY KEY, idUsuario INTEGER NOT NULL, nomProgramaVigilancia VARCHAR(100), clavePredio VARCHAR(50), fechaExtraccion DATE, horaExtraccion DATE, semanaAnio VARCHAR(10), longitud VARCHAR(50), latitud VARCHAR(50), altitud VARCHAR(10), estatus INTEGER);" ;

    /**
     * idExtraccion links each reading to an extraction; it is nullable and not a declared foreign
     * key, and the sensor readings are stored as REAL.
     */
    public static final String TABLE_DATOS_CLIMATICOS_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_DATOS_CLIMATICOS + " (" +
            " idDatoClimatico INTEGER PRIMARY KEY, idExtraccion INTEGER, fechaLectura DATE, horaLectura DATE, resistencia REAL, KPA REAL, humedadSuelo REAL, temperaturaSuelo REAL, humedadAerea REAL, temperaturaAerea REAL, estatus INTEGER);" ;


    //Variables útiles
    public static final int REGISTRADO = 1;
    /**
     * Integer status codes; each of the three tables has an INTEGER estatus column, named by
     * ESTATUS below, that can hold them.
     */
    public static final int ENVIADO = 2;

    //Columnas utiles

    //columna de la tabla datos usuario
    public static final String ID_USUARIO = "idUsuario";
    public static final String NOMBRE = "nombre";
    public static final String APPAT = "appat";
    public static final String APMAT = "apmat";
    public static final String EMAIL = "email";
    public static final String ESTADO = "estado";
    /**
     * The value is spelled "dependecia_empresa" to match the user table's CREATE statement, so
     * changing it here alone would break that match.
     */
    public static final String DEPENDENCIA_EMPRESA = "dependecia_empresa";

    //columna de la tabla extracciones
    public static final String ID_EXTRACCION = "idExtraccion";
    public static final String NOM_PVEF = "nomProgramaVigilancia";
    public static final String CLAVE_PREDIO = "clavePredio";
    public static final String FECHA_EXTRACCION = "fechaExtraccion";
    public static final String HORA_EXTRACCION = "horaExtraccion";
    public static final String SEMANA_ANIO = "semanaAnio";
    public static final String LONGITUD = "longitud";
    public static final String LATITUD = "latitud";
    public static final String ALTITUD = "altitud";
    /**
     * Listed with the extraction columns, but the same "estatus" name appears in all three tables.
     */
    public static final String ESTATUS = "estatus";


    //columna de la tabla datos climaticos
    public static final String ID_DATOCLIMATICO = "idDatoClimatico";
    public static final String FECHA_LECTURA = "fechaLectura";
    public static final String HORA_LECTURA = "horaLectura";
    public static final String RESISTENCIA = "resistencia";
    /**
     * Upper-case to match the schema.
     */
    public static final String KPA = "KPA";
    public static final String HUMEDAD_SUELO = "humedadSuelo";
    public static final String TEMPERATURA_SUELO = "temperaturaSuelo";
    public static final String HUMEDAD_AEREA = "humedadAerea";
    public static final String TEMPERATURA_AEREA = "temperaturaAerea";


    //ID del programa de vigilancia
    public static final String PROGRAMA = "pvefcafe";
}
