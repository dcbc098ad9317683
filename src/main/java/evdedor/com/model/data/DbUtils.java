package evdedor.com.model.data;

import android.content.Context;

import evdedor.com.model.GlobalObjects;

/**
 *
 * Utilidades que permiten comunicación con la base de datos
 *
 */

public class DbUtils {

    /**
     *
     * Método que inicializa los objetos globales con los datos de la base de datos.
     *
     * @param context contexto de ejecución de la actividad.
     */
    public static void initGlobalObjects(Context context){
        GlobalObjects.setToken( DbManager.getToken(context));
    }

}
