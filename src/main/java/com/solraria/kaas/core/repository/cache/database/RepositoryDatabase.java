/*
 * Declares the schema as shared CREATE statements, the migrations that bring older files up to
 * date, and one abstract accessor per DAO. The same constants feed both the migrations and
 * createAllTables in the implementation, so a new file and an upgraded one get identical tables. A
 * version 1 file passes through firstMigration and then secondMigration.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;

/**
 * Room database of the repository layer (version 3): ecu_command, ecu_message and virtual_key.
 * Its implementation, {@link RepositoryDatabase_Impl}, is written by hand.
 */
public abstract class RepositoryDatabase extends RoomDatabase {

    /**
     * The composite key stores the same encoded command for the same shared device only once.
     */
    static final String CREATE_ECU_COMMAND = "CREATE TABLE IF NOT EXISTS `ecu_command` (`shared_device_id` TEXT NOT NULL, `encoded_command` TEXT NOT NULL, PRIMARY KEY(`shared_device_id`, `encoded_command`))";
    static final String CREATE_ECU_MESSAGE = "CREATE TABLE IF NOT EXISTS `ecu_message` (`id` INTEGER NOT NULL, `shared_device_id` TEXT, `serial_number` INTEGER NOT NULL, `encoded_message` TEXT, PRIMARY KEY(`id`))";
    /**
     * Only id, version, serial_number, ecu_message_version, the online flag and the action count
     * are NOT NULL. The other columns accept NULL, which matches the null handling in
     * VirtualKeyDaoImpl.
     */
    static final String CREATE_VIRTUAL_KEY = "CREATE TABLE IF NOT EXISTS `virtual_key` (`id` TEXT NOT NULL, `version` INTEGER NOT NULL, `serial_number` INTEGER NOT NULL, `validity_start_date` INTEGER, `validity_end_date` INTEGER, `shared_device_id` TEXT, `shared_device_module_type` TEXT, `shared_device_public_key` TEXT, `bluetooth_name` TEXT, `ecu_message_version` INTEGER NOT NULL, `flag_client_device_public_key_online` INTEGER NOT NULL, `client_device_actions_allowed` TEXT, `client_device_number_of_actions_allowed` INTEGER NOT NULL, `signature_middleware` TEXT, `slot_id` INTEGER, PRIMARY KEY(`id`))";

    /**
     * Version 2 added the command queue.
     */
    public static final Migration firstMigration = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // IF NOT EXISTS makes this statement a no-op when the table already exists.
            database.execSQL(CREATE_ECU_COMMAND);
        }
    };

    /**
     * Version 3 added the virtual key cache.
     */
    public static final Migration secondMigration = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(CREATE_VIRTUAL_KEY);
        }
    };

    public abstract EcuCommandDao ecuCommandDao();

    public abstract EcuMessageDao ecuMessageDao();

    public abstract VirtualKeyDao virtualKeyDao();
}
