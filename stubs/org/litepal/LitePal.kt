// Stand-in for LitePal (org.litepal): storage on android.database.sqlite in the app's database
// litepal.db. One table per class, named after it, with a column for each declared field
// (Long, Int, Boolean, Double, String; static and transient fields skipped), made on first use.
// Queries and deletes run the callers' conditions as given, with the values bound as parameters.
// The work runs on one background thread and each executor's listen(callback) gets the result on
// the main thread.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Handler
import android.os.Looper
import org.litepal.crud.callback.FindCallback
import org.litepal.crud.callback.FindMultiCallback
import org.litepal.crud.callback.SaveCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.Executors

object LitePal {
    private var helper: SQLiteOpenHelper? = null
    // A daemon, so it does not keep a JVM (a test or a runner) alive.
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "litepal").apply { isDaemon = true } }

    /** Opens the database of this context; called again (a new Application), it replaces the old one. */
    fun initialize(context: Context) {
        val old = helper
        // The name and version are fixed here; LitePal reads them from litepal.xml and makes the
        // tables of the classes listed there, each with an autoincrement id column that this stub
        // never adds.
        helper = object : SQLiteOpenHelper(context, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        // Closed after any work still queued on it.
        worker.execute { old?.close() }
    }

    /** conditions[0] is the where clause, the rest its values. */
    fun where(vararg conditions: String?): FluentQuery = FluentQuery().where(*conditions)

    fun limit(value: Int): FluentQuery = FluentQuery().limit(value)

    fun order(column: String?): FluentQuery = FluentQuery().order(column)

    /** Deletes the rows of modelClass's table that match conditions (clause, then values). */
    fun deleteAllAsync(modelClass: Class<*>, vararg conditions: String?): UpdateOrDeleteExecutor =
        UpdateOrDeleteExecutor { db ->
            db.delete(table(db, modelClass), conditions.firstOrNull(), conditions.drop(1).toTypedArray())
        }

    internal fun <R> submit(work: (SQLiteDatabase) -> R, deliver: (R) -> Unit) {
        val helper = checkNotNull(helper) { "LitePal.initialize(context) was not called" }
        worker.execute {
            val result = runCatching { work(helper.writableDatabase) }
            Handler(Looper.getMainLooper()).post { deliver(result.getOrThrow()) }
        }
    }

    /**
     * LitePal also maps Float, Short, Char, Byte, Date and ByteArray fields; here such fields are
     * neither stored nor read.
     */
    private fun sqlType(type: Class<*>): String? = when (type) {
        Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
        String::class.java -> "TEXT"
        else -> null
    }

    private fun columns(modelClass: Class<*>): List<Field> = modelClass.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && sqlType(it.type) != null
    }.onEach { it.isAccessible = true }

    /** The table of modelClass, created on first use. */
    internal fun table(db: SQLiteDatabase, modelClass: Class<*>): String {
        val name = modelClass.simpleName
        val columns = columns(modelClass).joinToString { "${it.name} ${sqlType(it.type)}" }
        db.execSQL("CREATE TABLE IF NOT EXISTS $name ($columns)")
        return name
    }

    internal fun values(bean: Any): ContentValues = ContentValues().apply {
        columns(bean.javaClass).forEach {
            when (val value = it.get(bean)) {
                null -> putNull(it.name)
                is Long -> put(it.name, value)
                is Int -> put(it.name, value)
                is Boolean -> put(it.name, value)
                is Double -> put(it.name, value)
                else -> put(it.name, value as String)
            }
        }
    }

    internal fun <T> find(
        db: SQLiteDatabase, modelClass: Class<T>, conditions: Array<out String?>, order: String?, limit: String?
    ): MutableList<T> {
        val fields = columns(modelClass)
        val cursor = db.query(
            table(db, modelClass), fields.map { it.name }.toTypedArray(),
            conditions.firstOrNull(), conditions.drop(1).toTypedArray(), null, null, order, limit
        )
        val list = ArrayList<T>()
        cursor.use {
            while (it.moveToNext()) {
                val bean = modelClass.getDeclaredConstructor().newInstance()
                fields.forEachIndexed { i, field ->
                    if (!it.isNull(i)) field.set(bean, when (field.type) {
                        Long::class.javaPrimitiveType, Long::class.javaObjectType -> it.getLong(i)
                        Int::class.javaPrimitiveType, Int::class.javaObjectType -> it.getInt(i)
                        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> it.getInt(i) != 0
                        Double::class.javaPrimitiveType, Double::class.javaObjectType -> it.getDouble(i)
                        else -> it.getString(i)
                    })
                }
                list.add(bean)
            }
        }
        return list
    }
}

/** A query built by where / limit / order in any chain. */
class FluentQuery internal constructor() {
    private var conditions: Array<out String?> = emptyArray()
    private var order: String? = null
    private var limit: Int? = null

    fun where(vararg conditions: String?): FluentQuery = apply { this.conditions = conditions }

    fun limit(value: Int): FluentQuery = apply { limit = value }

    fun order(column: String?): FluentQuery = apply { order = column }

    fun <T> findAsync(modelClass: Class<T>): FindMultiExecutor<T> {
        val conditions = conditions; val order = order; val limit = limit?.toString()
        return FindMultiExecutor { db -> LitePal.find(db, modelClass, conditions, order, limit) }
    }

    /** The first matching row, or null. */
    fun <T> findFirstAsync(modelClass: Class<T>): FindExecutor<T> {
        val conditions = conditions; val order = order
        return FindExecutor { db -> LitePal.find(db, modelClass, conditions, order, "1").firstOrNull() }
    }
}

/** Starts the work at once; the result goes to the callback given to listen, on the main thread. */
abstract class AsyncExecutor<R> internal constructor(work: (SQLiteDatabase) -> R) {
    private var deliver: ((R) -> Unit)? = null

    init {
        // Here the work is queued as soon as the executor is built and runs even if listen is
        // never called; LitePal only keeps the task and starts it on a new thread when listen is
        // called.
        LitePal.submit(work) { deliver?.invoke(it) }
    }

    protected fun deliverTo(deliver: (R) -> Unit) {
        this.deliver = deliver
    }
}

class FindMultiExecutor<T> internal constructor(work: (SQLiteDatabase) -> MutableList<T>) :
    AsyncExecutor<MutableList<T>>(work) {
    fun listen(callback: FindMultiCallback<T>) = deliverTo { callback.onFinish(it) }
}

class FindExecutor<T> internal constructor(work: (SQLiteDatabase) -> T?) : AsyncExecutor<T?>(work) {
    fun listen(callback: FindCallback<T>) = deliverTo { callback.onFinish(it) }
}

class SaveExecutor internal constructor(work: (SQLiteDatabase) -> Boolean) : AsyncExecutor<Boolean>(work) {
    fun listen(callback: SaveCallback) = deliverTo { callback.onFinish(it) }
}

class UpdateOrDeleteExecutor internal constructor(work: (SQLiteDatabase) -> Int) : AsyncExecutor<Int>(work) {
    fun listen(callback: UpdateOrDeleteCallback) = deliverTo { callback.onFinish(it) }
}
