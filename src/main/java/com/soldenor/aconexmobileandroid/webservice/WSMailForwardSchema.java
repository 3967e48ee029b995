package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;

/**
 * WSMailForwardSchema
 * <>
 * This class is used to request MailForwardSchema, MailForwardCustomFieldSchema
 * and MailForwardRestrictedFieldSchema from server and store the received data to database:
 * the reply schema's request with the forward's URL, field type and table.
 */
public class WSMailForwardSchema extends WSMailReplySchema {
    private final DatabaseField databaseField = new DatabaseField();

    public WSMailForwardSchema(Context context) {
        super(context);
    }

    @Override
    protected int schemaPath() {
        return R.string.api_mail_view_forward_schema;
    }

    @Override
    protected String fieldType() {
        return databaseField.FIELD_TYPE_FORWARD;
    }

    @Override
    protected void insertSchema(Database database, String projectId, String mailId, String entityField, String dataType,
                                String fieldName, String identifier, String values) {
        database.insertForwardMailSchema(projectId, mailId, entityField, dataType, fieldName, identifier, values);
    }
}
