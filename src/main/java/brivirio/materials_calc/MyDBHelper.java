package brivirio.materials_calc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.util.Scanner;

// The profile tables; they are made from res/raw/profiles.sql when the database is created.
public class MyDBHelper extends SQLiteOpenHelper {
    private final Context context;

    public MyDBHelper(Context context) {
        super(context, "profiles.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        InputStream in = context.getResources().openRawResource(R.raw.profiles);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";");
        while (scanner.hasNext()) {
            String statement = scanner.next().trim();
            if (!statement.isEmpty()) db.execSQL(statement);
        }
        scanner.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // The given columns of a table, rows in the order stored.
    public Cursor getRows(String table, String[] fields) {
        return getReadableDatabase().query(table, fields, null, null, null, null, "rowid");
    }
}
