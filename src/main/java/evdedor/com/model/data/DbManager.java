/*
 * Stores the app's users, its settings and its booked appointments in a local SQLite database
 * named SVEDB. The settings table also holds an access token as three rows with fixed ids. Every
 * public method is static: it builds a new helper through openDB, opens a readable or writable
 * database, runs one statement or query and closes the database before returning, so no connection
 * is shared between calls. onCreate creates the three tables, seeds the token rows with
 * placeholder values and installs a trigger on users. Writes use INSERT OR REPLACE, so one call
 * both inserts and updates, and passwords are hashed with SHA-256 both when stored and when looked
 * up.
 */
package evdedor.com.model.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;

import evdedor.com.model.Utils;
import evdedor.com.model.models.Affiliate;
import evdedor.com.model.models.Doctor;
import evdedor.com.model.models.FirstLevelAppointment;
import evdedor.com.model.models.IPS;
import evdedor.com.model.models.Service;
import evdedor.com.model.models.Setting;
import evdedor.com.model.models.Token;
import evdedor.com.model.models.User;

/**
 *
 *
 * Clase usada para intercambio de datos con la base de datos de la aplicación.
 *
 *
 *
 */
public class DbManager extends SQLiteOpenHelper {

    /**
     *
     * Enumerativo de opciones de la clase
     *
     *
     * */

    private interface IConstants{

        /**
         * These lower-case table names reach the tables created as Users, Settings and Dates
         * because SQLite matches table names without regard to case.
         */
        String USERS_TABLE = "users";

        /**
         * Selects rows whose remember flag is 1; the insert trigger clears that flag on users with
         * other names when a new remembered user is written.
         */
        String REMEMBERED_USER_FILTER = "remember_user = 1";

        /**
         * The order of this array fixes the USER_*_COLUMN_INDEX constants below, so adding or
         * reordering a column means updating those indexes, or cursor reads will pick the wrong
         * field.
         */
        String[] USERS_COLUMNS = {"id_user","name_user","password_user"
                ,"remember_user","accept_habeus","role_id"};

        /**
         * These indexes are positions in the USERS_COLUMNS projection passed to query, not
         * positions in the table itself.
         */
        int USER_ID_COLUMN_INDEX = 0;

        int USER_NAME_COLUMN_INDEX = 1;

        int USER_PASSWORD_COLUMN_INDEX = 2;

        int USER_REMEMBER_COLUMN_INDEX = 3;

        int USER_HABEUS_COLUMN_INDEX = 4;

        int USER_ROLEID_COLUMN_INDEX = 5;

        /**
         * Matches on name and stored password; selectUser fills the second argument with the
         * SHA-256 hex of the typed password, not the plain text.
         */
        String USER_STANDAR_FILTER = "name_user = ? AND password_user = ?";

        String SETTINGS_TABLE = "settings";

        /**
         * Column order gives the SETTING_ID, SETTING_NAME and SETTING_VALUE indexes their values
         * 0, 1 and 2.
         */
        String[] SETTING_COLUMNS = {"id_settings","name","value"};

        String DATE_TABLE = "dates";

        /**
         * Column order defines the DATE_*_COLUMN_INDEX constants; the table holds flat text copies
         * of the affiliate, IPS, doctor and service names rather than references to them.
         */
        String[] DATE_COLUMNS = {"id_date","name_affiliate","lastname_affiliate"
                ,"day_date","ips_name","ips_address","doctor_name","service_name"};

        String SETTING_NAME_FILTER = "name = ?";

        /**
         * Three placeholders, which getToken binds to the three token setting ids so that one
         * query returns every token row.
         */
        String SETTING_TOKEN_FILTER = "id_settings IN (?,?,?)";

        int SETTING_ID_COLUMN_INDEX = 0;

        int SETTING_NAME_COLUMN_INDEX = 1;

        int SETTING_VALUE_COLUMN_INDEX = 2;

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade when an existing database is
         * opened.
         */
        int DB_VERSION = 1;

        /**
         * Placeholder value that onCreate writes into the token rows until updateToken stores real
         * values.
         */
        String EMPTY_KEY = "-";

        /**
         * Positions in DATE_COLUMNS, the projection passed to query; they only need to follow that
         * array.
         */
        int DATE_ID_COLUMN_INDEX = 0;

        int DATE_NAME_AFFILIATE_COLUMN_INDEX = 1;

        int DATE_LASTNAME_AFFILIATE_COLUMN_INDEX = 2;

        int DATE_DAY_DATE_COLUMN_INDEX = 3;

        int DATE_IPS_NAME_COLUMN_INDEX = 4;

        int DATE_IPS_ADDRESS_COLUMN_INDEX = 5;

        int DATE_DOCTOR_NAME_COLUMN_INDEX = 6;

        int DATE_SERVICE_NAME_COLUMN_INDEX = 7;

        String DB_NAME = "SVEDB";

    }

    /**
     *
     * Interfaz de opciones usadas para generar códigos de sentencia sql.
     *
     * */

    private interface ISqlSentences{

        /**
         * The value column is declared INTEGER, but SQLite affinity keeps non-numeric text such as
         * the '-' placeholder or an access token as TEXT, while numeric strings like an expiry are
         * stored as integers.
         */
        String CREATE_SETTINGS = "CREATE TABLE Settings " +
                "(id_settings INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL, value INTEGER NOT NULL)";

        /**
         * The id slot is the ~~ marker handed to Utils.setSentenceArguments rather than a bound ?
         * parameter, so callers can place either a literal id or the SELECT_NEXT_ID_SETTINGS
         * subquery there; name and value are bound. INSERT OR REPLACE overwrites the row when that
         * id already exists.
         */
        String INSERT_SETTINGS = "INSERT OR REPLACE INTO settings (id_settings, name, value) " +
                "VALUES (~~,?,?)";

        /**
         * Counts the existing rows to use as the new id; with only the three seeded token rows
         * (ids 0 to 2), the next setting gets id 3.
         */
        String SELECT_NEXT_ID_SETTINGS = "(SELECT count(1) FROM Settings)";

        String DROP_SETTINGS = "DROP TABLE IF EXISTS Settings";

        /**
         * id_user is the primary key, so INSERT OR REPLACE with an existing id overwrites that
         * user's row.
         */
        String CREATE_USERS = "CREATE TABLE Users " +
                "(id_user TEXT PRIMARY KEY, name_user TEXT NOT NULL, password_user TEXT NOT NULL," +
                "remember_user NUMERIC NOT NULL, accept_habeus NUMERIC NOT NULL, role_id TEXT)";

        String CREATE_DATES = "CREATE TABLE Dates " +
                "(id_date INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name_affiliate TEXT NOT NULL, lastname_affiliate TEXT NOT NULL, " +
                "day_date TEXT NOT NULL, ips_name TEXT NOT NULL, ips_address TEXT NOT NULL, " +
                "doctor_name TEXT NOT NULL, service_name TEXT NOT NULL)";

        String DROP_USERS = "DROP TABLE IF EXISTS Users";

        String DROP_DATES = "DROP TABLE IF EXISTS Dates";

        String INSERT_USER = "INSERT OR REPLACE INTO users "+
                "(id_user, name_user, password_user, remember_user, accept_habeus, role_id) " +
                "VALUES (?,?,?,?,?,?)";

        /**
         * Before each insert where the new row has remember_user = 1, resets remember_user to 0 on
         * every row with a different name_user; rows with the same name keep their flag. It also
         * fires for INSERT OR REPLACE, which still performs an insert.
         */
        String TR_BI_USER = "CREATE TRIGGER tr_bi_user BEFORE INSERT ON users FOR EACH ROW " +
                "BEGIN UPDATE users SET remember_user = CASE WHEN NEW.remember_user = 1 THEN 0 ELSE remember_user " +
                " END WHERE name_user != NEW.name_user; END";

        String INSERT_DATE = "INSERT OR REPLACE INTO dates"+
                "(id_date, name_affiliate, lastname_affiliate, day_date, " +
                "ips_name, ips_address,doctor_name,service_name) " +
                "VALUES(?,?,?,?,?,?,?,?)";

        /**
         * id_date is an INTEGER column, so the string id that deleteDate binds is compared as a
         * number.
         */
        String DELETE_DATE = "DELETE FROM Dates WHERE id_date = ?";

    }

    /**
     * Each static method below builds its own instance through openDB, so the schema is created or
     * upgraded on the first getReadableDatabase or getWritableDatabase call.
     */
    public DbManager(Context context) {
        super(context, IConstants.DB_NAME, null, IConstants.DB_VERSION);
    }

    private static DbManager openDB(Context context){
        return new DbManager(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database does not exist yet; the tables must
        // be created before the seed inserts and the trigger below.
        db.execSQL(ISqlSentences.CREATE_SETTINGS);
        db.execSQL(ISqlSentences.CREATE_USERS);
        db.execSQL(ISqlSentences.CREATE_DATES);
        // Seeds ids 0, 1 and 2 with '-', so getToken finds these rows by their fixed ids before
        // any token has been saved.
        db.execSQL(Utils.setSentenceArguments(ISqlSentences.INSERT_SETTINGS
                 ,ISettingsIdConstants.TOKEN_ID)
                 ,new Object[]{"access_token"
                 ,IConstants.EMPTY_KEY});
        db.execSQL(Utils.setSentenceArguments(ISqlSentences.INSERT_SETTINGS
                 ,ISettingsIdConstants.TOKEN_TYPE_ID)
                 ,new Object[]{"token_type"
                 ,IConstants.EMPTY_KEY});
        db.execSQL(Utils.setSentenceArguments(ISqlSentences.INSERT_SETTINGS
                 ,ISettingsIdConstants.TOKEN_EXPIRES_IN_ID)
                 ,new Object[]{"expires_in"
                 ,IConstants.EMPTY_KEY});
        // The trigger is created last because it refers to the users table.
        db.execSQL(ISqlSentences.TR_BI_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table and recreates only its structure, so all users, settings and
        // appointments are lost on a version change.
        db.execSQL(ISqlSentences.DROP_SETTINGS);
        db.execSQL(ISqlSentences.DROP_USERS);
        db.execSQL(ISqlSentences.DROP_DATES);
        db.execSQL(ISqlSentences.CREATE_SETTINGS);
        db.execSQL(ISqlSentences.CREATE_USERS);
        db.execSQL(ISqlSentences.CREATE_DATES);
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @param token Con los datos a actualizar
     * @return True si los datos se actualizaron correctamente
     */
    public static boolean updateToken(Context context, Token token){
        boolean operationResult = true;
        // A null database is the only case that returns false; errors raised inside execSQL
        // propagate as exceptions.
        SQLiteDatabase database = openDB(context).getWritableDatabase();
        if(database != null){
            // Rewrites the three fixed token rows in place by id; expires_in is passed as a
            // string, and the INTEGER column stores it back as a number, for example 3600.
            database.execSQL(Utils.setSentenceArguments(ISqlSentences.INSERT_SETTINGS
                    ,ISettingsIdConstants.TOKEN_ID)
                    ,new Object[]{"access_token"
                    ,token.getAcces()});
            database.execSQL(Utils.setSentenceArguments(ISqlSentences.INSERT_SETTINGS
                    ,ISettingsIdConstants.TOKEN_TYPE_ID)
                    ,new Object[]{"token_type"
                    ,token.getType()});
            database.execSQL(Utils.setSentenceArguments(ISqlSentences.INSERT_SETTINGS
                    ,ISettingsIdConstants.TOKEN_EXPIRES_IN_ID)
                    ,new Object[]{"expires_in"
                    ,String.valueOf(token.getExpiresIn())});
            database.close();
        }else{
            operationResult = false;
        }
        return operationResult;
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @param currentUser Informacion del usuario a registrar o actualizar.
     * @return True si se guardaron los datos en la BD.
     */

    public static boolean insertOrUpdateUser(Context context, User currentUser){
        boolean operationResult = true;
        SQLiteDatabase database = openDB(context).getWritableDatabase();
        if(database != null){
                    // The password is hashed before it is stored. The remember and habeus flags
                    // are stored as Utils.IGlobalConstants.TRUE or FALSE, which the select methods
                    // compare against. role_id receives the affiliate id when the user has an
                    // affiliate with an id, and null otherwise.
                    database.execSQL(ISqlSentences.INSERT_USER
                        ,new Object[]{currentUser.getId()
                        ,currentUser.getName()
                        ,hashPassword(currentUser.getPassword())
                        ,currentUser.isRemember()?Utils.IGlobalConstants.TRUE:Utils.IGlobalConstants.FALSE
                        ,currentUser.isAcceptHabeus()?Utils.IGlobalConstants.TRUE:Utils.IGlobalConstants.FALSE
                        ,currentUser.getAffiliate()!=null && currentUser.getAffiliate().getAffiliareId() != null ?
                         currentUser.getAffiliate().getAffiliareId() : null});
            database.close();
        }else{
            operationResult = false;
        }
        return operationResult;
    }

    /**
     *
     * @param password contraseña del usuario
     * @return el SHA-256 de la contraseña en hexadecimal, como se guarda y compara en la BD.
     */
    private static String hashPassword(String password){
        try {
            // BigInteger drops leading zeros, so %064x pads the hex back to 64 digits; a digest
            // starting with byte 0x0a would otherwise print as 63 characters and never match a
            // padded value. password must be non-null because getBytes is called on it.
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            // Wraps the checked exception as unchecked; SHA-256 is an algorithm every Java
            // platform must provide.
            throw new IllegalStateException(e);
        }
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @param id id del setting, -1 para calcular uno nuevo.
     * @param name clave del setting.
     * @param value valor del setting.
     * @return True si se guardaron los datos en la BD.
     */
    public static boolean insertOrUpdateSetting(Context context, int id, String name, String value){
        boolean operationResult;
        SQLiteDatabase database = openDB(context).getWritableDatabase();
        if(database != null){
            // id is compared with NEXT_ID (-1) after unboxing. -1 puts the count subquery in the
            // id slot, giving for example id 3 when three rows exist; any other id replaces or
            // creates the row with that id.
            database.execSQL(Utils.setSentenceArguments(ISqlSentences.INSERT_SETTINGS
                            , id == Integer.valueOf(ISettingsIdConstants.NEXT_ID) ?
                            ISqlSentences.SELECT_NEXT_ID_SETTINGS : String.valueOf(id))
                            , new Object[]{name, value});
            database.close();
            operationResult = true;
        }else{
            operationResult = false;
        }
        return operationResult;
    }

    public static boolean insertDate(Context context, FirstLevelAppointment date){
        SQLiteDatabase database = openDB(context).getWritableDatabase();
        boolean operationResult = true;
        if(database != null){
            // Binds null to id_date so AUTOINCREMENT assigns the id. The start date is stored as
            // text through SHOW_DATE_FORMATTER, the same formatter selectDates uses to parse it
            // back, so only what that format keeps survives the round trip. The affiliate, IPS,
            // doctor and service must be non-null.
            database.execSQL(ISqlSentences.INSERT_DATE
                    ,new Object[]{null
                    ,date.getAffliate().getFirtsName()
                    ,date.getAffliate().getFatherLastName()
                    ,Parser.IParserConstants.SHOW_DATE_FORMATTER.format(date.getStartDate())
                    ,date.getIps().getName()
                    ,date.getIps().getAddress()
                    ,date.getDoctor().getName()
                    ,date.getService().getName()});
            database.close();
        }else{
            operationResult = false;
        }
        return operationResult;
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @return el token almacenado en la base de datos.
     */

    public static Token getToken(Context context){
        // Any token row that is missing leaves the matching field at Token's default.
        Token resultToken = new Token();
        SQLiteDatabase database = openDB(context).getReadableDatabase();
        // The order of the ids does not matter, because each returned row is dispatched by its own
        // id below.
        Cursor tempCursor = database.query(IConstants.SETTINGS_TABLE, IConstants.SETTING_COLUMNS
                 ,IConstants.SETTING_TOKEN_FILTER
                 ,new String[]{ISettingsIdConstants.TOKEN_EXPIRES_IN_ID
                 ,ISettingsIdConstants.TOKEN_ID,ISettingsIdConstants.TOKEN_TYPE_ID}
                 ,null,null,null);
        if(tempCursor.moveToFirst()){
            do {
                // The cursor id is read as an int and compared with the string constant after
                // Integer.valueOf unboxes it.
                if (tempCursor.getInt(IConstants.SETTING_ID_COLUMN_INDEX) == Integer.valueOf(ISettingsIdConstants.TOKEN_TYPE_ID)) {
                    resultToken.setType(tempCursor.getString(IConstants.SETTING_VALUE_COLUMN_INDEX));
                }if (tempCursor.getInt(IConstants.SETTING_ID_COLUMN_INDEX) == Integer.valueOf(ISettingsIdConstants.TOKEN_EXPIRES_IN_ID)) {
                    // Until updateToken runs, this column holds '-', which SQLite reads as 0 when
                    // asked for an integer.
                    resultToken.setExpiresIn(tempCursor.getInt(IConstants.SETTING_VALUE_COLUMN_INDEX));
                }if (tempCursor.getInt(IConstants.SETTING_ID_COLUMN_INDEX) == Integer.valueOf(ISettingsIdConstants.TOKEN_ID)) {
                    resultToken.setAcces(tempCursor.getString(IConstants.SETTING_VALUE_COLUMN_INDEX));
                }
            }while (tempCursor.moveToNext());
            tempCursor.close();
        }
        database.close();
        return resultToken;
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @param keyName clave del setting a devolver.
     * @return Setting con detos de la configuración solicitada, null si no se puede
     *          encontrar en base de datos.
     */

    public static Setting selectSettingByName(Context context, String keyName){
        Setting resultSetting = null;
        SQLiteDatabase database = openDB(context).getReadableDatabase();
        Cursor tempCursor;
        // When several settings share the name, only the first row returned is used.
        tempCursor = database.query(IConstants.SETTINGS_TABLE,IConstants.SETTING_COLUMNS
                ,IConstants.SETTING_NAME_FILTER,new String[]{keyName}
                    ,null,null, null);
        if(tempCursor.moveToFirst()){
            resultSetting = new Setting(tempCursor.getInt(IConstants.SETTING_ID_COLUMN_INDEX)
                    ,tempCursor.getString(IConstants.SETTING_NAME_COLUMN_INDEX)
                    ,tempCursor.getString(IConstants.SETTING_VALUE_COLUMN_INDEX));
        }
        tempCursor.close();
        database.close();
        return resultSetting;
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @return Lista de keys con sus respectivos valores en base de datos.
     */

    public static ArrayList<Setting> selectSettings(Context context){
        ArrayList<Setting> result = new ArrayList<>();
        SQLiteDatabase database = openDB(context).getReadableDatabase();
        Cursor tempCursor;
        // The query has no filter, so the list includes the three token rows.
        tempCursor = database.query(IConstants.SETTINGS_TABLE,IConstants.SETTING_COLUMNS
                ,null,null
                ,null,null, null);
        if(tempCursor.moveToFirst()){
            do{
                result.add(new Setting(tempCursor.getInt(IConstants.SETTING_ID_COLUMN_INDEX)
                        ,tempCursor.getString(IConstants.SETTING_NAME_COLUMN_INDEX)
                        ,tempCursor.getString(IConstants.SETTING_VALUE_COLUMN_INDEX)));
            }while(tempCursor.moveToNext());
            tempCursor.close();
        }
        database.close();
        return result;
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @param userName nombre de usuario
     * @param password contraseña del usuario
     * @return usuario encontrado con nombre y contraseña <code>userName/password </code>
     */

    public static User selectUser(Context context, String userName, String password){
        User resultUser = null;
        SQLiteDatabase database = openDB(context).getReadableDatabase();
        Cursor tempCursor;
        // The password is hashed here, so callers pass the plain text; the User returned carries
        // the stored hash rather than the typed password, and a null last argument.
        tempCursor = database.query(IConstants.USERS_TABLE,IConstants.USERS_COLUMNS
                ,IConstants.USER_STANDAR_FILTER,new String[]{userName,hashPassword(password)}, null, null, null);
        if(tempCursor.moveToFirst()){
            resultUser = new User(tempCursor.getString(IConstants.USER_ID_COLUMN_INDEX)
                ,tempCursor.getString(IConstants.USER_NAME_COLUMN_INDEX)
                ,tempCursor.getString(IConstants.USER_PASSWORD_COLUMN_INDEX)
                ,tempCursor.getInt(IConstants.USER_REMEMBER_COLUMN_INDEX) == Utils.IGlobalConstants.TRUE
                ,tempCursor.getInt(IConstants.USER_HABEUS_COLUMN_INDEX) == Utils.IGlobalConstants.TRUE
                ,tempCursor.getString(IConstants.USER_ROLEID_COLUMN_INDEX)
                ,null);
        }
        tempCursor.close();
        database.close();
        return resultUser;
    }

    public static ArrayList<FirstLevelAppointment> selectDates(Context context){
        ArrayList<FirstLevelAppointment> arrayDate = new ArrayList<>();
        SQLiteDatabase database = openDB(context).getReadableDatabase();
        Cursor tempCursor;
        tempCursor = database.query(IConstants.DATE_TABLE,IConstants.DATE_COLUMNS
                ,null, null
                ,null,null, null);
        // Starting from the before-first position, moveToNext visits every row in turn.
        while(tempCursor != null && !tempCursor.isClosed() && tempCursor.moveToNext()){
            FirstLevelAppointment dateFind;
            try{
                 // Rebuilds a partial appointment from the flat columns; every value the table
                 // does not store is passed as null or 0.
                 dateFind = new FirstLevelAppointment(tempCursor.getString(IConstants.DATE_ID_COLUMN_INDEX),
                        Parser.IParserConstants.SHOW_DATE_FORMATTER.parse(tempCursor.getString(IConstants.DATE_DAY_DATE_COLUMN_INDEX)),
                        null,
                        new Affiliate(null,null,null,null,
                                tempCursor.getString(IConstants.DATE_LASTNAME_AFFILIATE_COLUMN_INDEX),
                                tempCursor.getString(IConstants.DATE_NAME_AFFILIATE_COLUMN_INDEX),
                                null,null,null,null,null,null),
                        new IPS(null,tempCursor.getString(IConstants.DATE_IPS_ADDRESS_COLUMN_INDEX),
                                null,null,0,null,
                                tempCursor.getString(IConstants.DATE_IPS_NAME_COLUMN_INDEX),
                                null,null),
                        new Service(null,null,tempCursor.getString(IConstants.DATE_SERVICE_NAME_COLUMN_INDEX)),
                        new Doctor(null,tempCursor.getString(IConstants.DATE_DOCTOR_NAME_COLUMN_INDEX),null,null),
                        null);
            }catch(ParseException pe){
                // When a stored date fails to parse, the cursor and database are closed and the
                // loop ends, so the list holds only the rows read before it; if the third row
                // fails, for example, two appointments are returned. The checks after the loop
                // then skip a second close.
                if(tempCursor != null && !tempCursor.isClosed())
                tempCursor.close();
                if(database.isOpen())
                database.close();
                break;
            }
            arrayDate.add(dateFind);
        }
        if(tempCursor != null && !tempCursor.isClosed())
            tempCursor.close();
        if(database.isOpen())
            database.close();
        return arrayDate;
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @return el usuario marcado para ser recordado en el aplicativo, se busca en base de datos si no
     *          hay un usuario de esta forma se devuelve un null.
     */
    public static User selectRememberedUser(Context context){
        User user = null;
        SQLiteDatabase database = openDB(context).getReadableDatabase();
        Cursor tempCursor;
        // Returns the first flagged row; because of the trigger, rows with other names lose the
        // flag whenever a newly remembered user is inserted.
        tempCursor = database.query(IConstants.USERS_TABLE,IConstants.USERS_COLUMNS
                ,IConstants.REMEMBERED_USER_FILTER, null, null, null, null);
        if(tempCursor.moveToFirst()){
            user = new User(tempCursor.getString(IConstants.USER_ID_COLUMN_INDEX)
                    ,tempCursor.getString(IConstants.USER_NAME_COLUMN_INDEX)
                    ,tempCursor.getString(IConstants.USER_PASSWORD_COLUMN_INDEX)
                    ,tempCursor.getInt(IConstants.USER_REMEMBER_COLUMN_INDEX) == Utils.IGlobalConstants.TRUE
                    ,tempCursor.getInt(IConstants.USER_HABEUS_COLUMN_INDEX) == Utils.IGlobalConstants.TRUE
                    ,tempCursor.getString(IConstants.USER_ROLEID_COLUMN_INDEX)
                    ,null);
        }
        tempCursor.close();
        database.close();
        return user;
    }

    /**
     *
     * @param context contexto de invoración de la actividad.
     * @param date Con los datos a borrar
     * @return true si se eliminó la cita de la base de datos.
     */
    public static boolean deleteDate(Context context, FirstLevelAppointment date){
        boolean operationResult = true;
        SQLiteDatabase database = openDB(context).getWritableDatabase();
        if(database != null){
            // getDateId is passed as a string and matched numerically through the column's INTEGER
            // affinity; an id with no row deletes nothing and still returns true.
            database.execSQL(ISqlSentences.DELETE_DATE, new Object[]{String.valueOf(date.getDateId())});
            database.close();
        }else{
            operationResult = false;
        }
        return operationResult;
    }

    /**
     *
     *
     * Intreface de constantes generales de la base de datos, incluye mensajes de error.
     *
     * */
    public interface IDbManagerConstants{

        String DB_ERROR_MSG = "Se produjo un error al leer la base de datos, contacte al " +
                "administrador del sistema";

    }

    /**
     * Id's del Setting.
     * */
    public interface ISettingsIdConstants{

        /**
         * Fixed ids of the token rows seeded by onCreate. They are strings because they go into
         * SQL arguments, and they are parsed with Integer.valueOf wherever they are compared with
         * cursor ints.
         */
        String TOKEN_ID = "0";

        String TOKEN_TYPE_ID = "1";

        String TOKEN_EXPIRES_IN_ID = "2";

        /**
         * Sentinel that makes insertOrUpdateSetting take the new id from the row-count subquery.
         */
        String NEXT_ID = "-1";

    }


}
