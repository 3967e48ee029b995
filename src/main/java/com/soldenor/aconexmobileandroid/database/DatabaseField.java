/*
 * Holds the text names of SQLite tables and columns, plus three values stored in field-type
 * columns, so that queries and ContentValues elsewhere share one spelling. Each group starts with
 * a TABLE_ name followed by that table's columns, and only the Projects group leaves out the table
 * prefix. The constants are public final instance fields, not static, so callers reach them
 * through a DatabaseField object.
 */
package com.soldenor.aconexmobileandroid.database;

/**
 * Table and column names of the SQLite file shipped as assets/soldenor.sqlite (schema in
 * src/main/sql/soldenor.sql). The names go unquoted into SQL and ContentValues.
 */
public class DatabaseField {

	// Directory
	public final String TABLE_DIRECTORY = "Directory";
	/**
	 * Each value must match the schema's column name in every letter; SQLite ignores case in
	 * identifiers, but any Java comparison with equals does not.
	 */
	public final String DIRECTORY_DIVISION_NAME = "DivisionName";
	/**
	 * Group, organization and user each come as an id column and a name column, stored separately.
	 */
	public final String DIRECTORY_GROUP_ID = "GroupId";
	public final String DIRECTORY_GROUP_NAME = "GroupName";
	public final String DIRECTORY_JOBTITLE = "JobTitle";
	public final String DIRECTORY_ORGANIZATION_ID = "OrganizationId";
	public final String DIRECTORY_ORGANIZATION_NAME = "OrganizationName";
	public final String DIRECTORY_PROJECT_ADDRESS = "ProjectAddress";
	public final String DIRECTORY_PROJECT_FAX = "ProjectFax";
	public final String DIRECTORY_PROJECT_PHONE = "ProjectPhone";
	public final String DIRECTORY_SEARCH_RESULT_TYPE = "SearchResultType";
	/**
	 * UserId is also the value of LOGIN_USER_INFO_USER_ID, DRAFT_MAIL_USER_ID and the user id
	 * columns of the mail custom and restricted field tables; changing one constant leaves the
	 * others as they are.
	 */
	public final String DIRECTORY_USER_ID = "UserId";
	public final String DIRECTORY_USER_NAME = "UserName";

	// DocumentDetail
	public final String TABLE_DOCUMENT_DETAIL = "DocumentDetail";
	public final String DOCUMENT_DETAIL_DOC_AUTHOR = "DocAuthor";
	public final String DOCUMENT_DETAIL_DOC_DATE = "DocDate";
	public final String DOCUMENT_DETAIL_DOC_DISCIPLINE = "DocDiscipline";
	public final String DOCUMENT_DETAIL_DOC_FILE = "DocFile";
	public final String DOCUMENT_DETAIL_DOC_ID = "DocId";
	public final String DOCUMENT_DETAIL_DOC_IS_CONFIDENTIAL = "DocIsConfidential";
	public final String DOCUMENT_DETAIL_DOC_IS_FAVORITE = "DocIsFavorite";
	public final String DOCUMENT_DETAIL_DOC_NO = "DocNo";
	public final String DOCUMENT_DETAIL_DOC_RESPONSE = "DocResponse";
	public final String DOCUMENT_DETAIL_DOC_REVISION = "DocRevision";
	public final String DOCUMENT_DETAIL_DOC_STATUS = "DocStatus";
	public final String DOCUMENT_DETAIL_DOC_TITLE = "DocTitle";
	/**
	 * Id and DocId are two different DocumentDetail columns; DOCUMENT_DETAIL_ID names the first,
	 * and swapping it with DOCUMENT_DETAIL_DOC_ID would query the wrong column.
	 */
	public final String DOCUMENT_DETAIL_ID = "Id";
	/**
	 * Most tables below have a ProjectId column with this same value, so any of the *_PROJECT_ID
	 * constants, or PROJECT_ID, puts the same text into SQL.
	 */
	public final String DOCUMENT_DETAIL_PROJECT_ID = "ProjectId";

	// DocumentSchemaEntityCreation
	public final String TABLE_DOCUMENT_SCHEMA_ENTITY_CREATION = "DocumentSchemaEntityCreation";
	/**
	 * The document and mail entity creation tables share DataType, EntityFieldMandatoryStatus,
	 * FieldName, Identifier, ProjectId and SchemaValues; only this document table also has
	 * SchemaValuesField.
	 */
	public final String DOCUMENT_SCHEMA_ENTITY_CREATION_DATA_TYPE = "DataType";
	public final String DOCUMENT_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS = "EntityFieldMandatoryStatus";
	public final String DOCUMENT_SCHEMA_ENTITY_CREATION_FIELD_NAME = "FieldName";
	public final String DOCUMENT_SCHEMA_ENTITY_CREATION_IDENTIFIER = "Identifier";
	public final String DOCUMENT_SCHEMA_ENTITY_CREATION_PROJECT_ID = "ProjectId";
	public final String DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES = "SchemaValues";
	public final String DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES_FIELD = "SchemaValuesField";

	// DocumentSchemaSearch
	public final String TABLE_DOCUMENT_SCHEMA_SEARCH = "DocumentSchemaSearch";
	/**
	 * DocumentSchemaSearch and MailSchemaSearch use the same eight column names, so the two groups
	 * differ only in the table they belong to.
	 */
	public final String DOCUMENT_SCHEMA_SEARCH_DATA_TYPE = "DataType";
	public final String DOCUMENT_SCHEMA_SEARCH_FIELDNAME = "FieldName";
	public final String DOCUMENT_SCHEMA_SEARCH_IDENTIFIER = "Identifier";
	public final String DOCUMENT_SCHEMA_SEARCH_PROJECT_ID = "ProjectId";
	public final String DOCUMENT_SCHEMA_SEARCH_SCHEMA_VALUES = "SchemaValues";
	public final String DOCUMENT_SCHEMA_SEARCH_SEARCHABLE_FIELD = "SearchableField";
	public final String DOCUMENT_SCHEMA_SEARCH_SEARCH_RESULT_FIELD_SORTABLE = "SearchResultFieldSortable";
	public final String DOCUMENT_SCHEMA_SEARCH_VALUE_SCHEMA_FIELD = "ValueSchemaField";

	// DraftMail
	public final String TABLE_DRAFT_MAIL = "DraftMail";
	/**
	 * DRAFT_MAIL_ID names the Id column; the same value Id also names the key column of
	 * DocumentDetail, MailAttachmentCache, MailDetail and MarkedUpDetail.
	 */
	public final String DRAFT_MAIL_ATTACHMENT = "Attachment";
	public final String DRAFT_MAIL_CREATION_DATE = "CreationDate";
	public final String DRAFT_MAIL_FROM_USER = "FromUser";
	public final String DRAFT_MAIL_ID = "Id";
	public final String DRAFT_MAIL_IS_CONFIDENTIAL = "IsConfidential";
	public final String DRAFT_MAIL_MAIL_TYPE = "MailType";
	public final String DRAFT_MAIL_METADATA = "Metadata";
	public final String DRAFT_MAIL_MODEL_OBJECT = "ModelObject";
	public final String DRAFT_MAIL_PROJECT_ID = "ProjectId";
	public final String DRAFT_MAIL_SUBJECT = "Subject";
	public final String DRAFT_MAIL_TO_USER = "ToUser";
	public final String DRAFT_MAIL_USER_ID = "UserId";

	// LoginUserInfo
	public final String TABLE_LOGIN_USER_INFO = "LoginUserInfo";
	/**
	 * Organization postal fields and user postal fields form two matching sets of five columns
	 * each: address line, city, code, country and state, with the prefix Org or User.
	 */
	public final String LOGIN_USER_INFO_DIVISION = "Division";
	public final String LOGIN_USER_INFO_FAX = "Fax";
	public final String LOGIN_USER_INFO_JOB_TITLE = "JobTitle";
	public final String LOGIN_USER_INFO_MOBILE = "Mobile";
	public final String LOGIN_USER_INFO_ORG_ID = "OrgId";
	public final String LOGIN_USER_INFO_ORG_NAME = "OrgName";
	public final String LOGIN_USER_INFO_ORG_POSTAL_ADDRESS_LINE = "OrgPostalAddressLine";
	public final String LOGIN_USER_INFO_ORG_POSTAL_CITY = "OrgPostalCity";
	public final String LOGIN_USER_INFO_ORG_POSTAL_CODE = "OrgPostalCode";
	public final String LOGIN_USER_INFO_ORG_POSTAL_COUNTRY = "OrgPostalCountry";
	public final String LOGIN_USER_INFO_ORG_POSTAL_STATE = "OrgPostalState";
	public final String LOGIN_USER_INFO_PHONE = "Phone";
	public final String LOGIN_USER_INFO_USER_FIRST_NAME = "UserFirstName";
	public final String LOGIN_USER_INFO_USER_ID = "UserId";
	public final String LOGIN_USER_INFO_USER_LAST_NAME = "UserLastName";
	public final String LOGIN_USER_INFO_USER_POSTAL_ADDRESS_LINE = "UserPostalAddressLine";
	public final String LOGIN_USER_INFO_USER_POSTAL_CITY = "UserPostalCity";
	public final String LOGIN_USER_INFO_USER_POSTAL_CODE = "UserPostalCode";
	public final String LOGIN_USER_INFO_USER_POSTAL_COUNTRY = "UserPostalCountry";
	public final String LOGIN_USER_INFO_USER_POSTAL_STATE = "UserPostalState";
	public final String LOGIN_USER_INFO_USER_TITLE = "UserTitle";

	// MailAttachmentCache
	public final String TABLE_MAIL_ATTACHMENT_CACHE = "MailAttachmentCache";
	public final String MAIL_ATTACHMENT_CACHE_ACCESS_TIME = "AccessTime";
	/**
	 * AttachmentId is also the value of MAIL_DOCUMENT_ATTACHMENT_DETAIL_ATTACHMENT_ID and
	 * MARKED_UP_DETAIL_ATTACHMENT_ID, though each constant refers to its own table.
	 */
	public final String MAIL_ATTACHMENT_CACHE_ATTACHMENT_ID = "AttachmentId";
	public final String MAIL_ATTACHMENT_CACHE_FILE_NAME = "FileName";
	public final String MAIL_ATTACHMENT_CACHE_ID = "Id";

	// MailDetail
	public final String TABLE_MAIL_DETAIL = "MailDetail";
	public final String MAIL_DETAIL_DATE = "Date";
	public final String MAIL_DETAIL_FROM_USER = "FromUser";
	public final String MAIL_DETAIL_FROM_USER_ORG = "FromUserOrg";
	public final String MAIL_DETAIL_HAS_ATTACHMENT = "HasAttachment";
	/**
	 * MailDetail has both an Id column and a MailId column; MAIL_DETAIL_ID and MAIL_DETAIL_MAIL_ID
	 * name different columns.
	 */
	public final String MAIL_DETAIL_ID = "Id";
	public final String MAIL_DETAIL_IS_CONFIDENTIAL = "IsConfidential";
	public final String MAIL_DETAIL_IS_FAVORITE = "IsFavorite";
	/**
	 * The value is spelled MailBoxType with a capital B, and code that compares it with equals
	 * sees exactly that spelling.
	 */
	public final String MAIL_DETAIL_MAILBOX_TYPE = "MailBoxType";
	public final String MAIL_DETAIL_MAIL_ID = "MailId";
	public final String MAIL_DETAIL_MAIL_NO = "MailNo";
	public final String MAIL_DETAIL_PROJECT_ID = "ProjectId";
	public final String MAIL_DETAIL_RESPONSE = "Response";
	public final String MAIL_DETAIL_STATUS = "Status";
	public final String MAIL_DETAIL_SUBJECT = "Subject";
	public final String MAIL_DETAIL_TO_USER = "ToUser";
	public final String MAIL_DETAIL_TO_USER_ORG = "ToUserOrg";
	public final String MAIL_DETAIL_TYPE = "Type";

	// MailDistribution
	public final String TABLE_MAIL_DISTRIBUTION = "MailDistribution";
	public final String MAIL_DISTRIBUTION_DISTRIBUTION_STATUS = "DistributionStatus";
	public final String MAIL_DISTRIBUTION_PROJECT_ID = "ProjectId";
	/**
	 * TypeId and TypeName share their values with MARKED_UP_DETAIL_TYPE_ID and TASKS_TYPE_NAME,
	 * but those constants name columns of other tables.
	 */
	public final String MAIL_DISTRIBUTION_TYPE_ID = "TypeId";
	public final String MAIL_DISTRIBUTION_TYPE_NAME = "TypeName";

	// MailDocumentAttachmentDetail
	public final String TABLE_MAIL_DOCUMENT_ATTACHMENT_DETAIL = "MailDocumentAttachmentDetail";
	/**
	 * The registered document rows in the mail attachment fragment read the map keys DocumentId,
	 * DocumentNo, Title, Revision and RegisteredAs, which are equal to values in this group;
	 * FileName, which that fragment also reads, is not one of them.
	 */
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_ATTACHMENT_ID = "AttachmentId";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOCUMENT_ID = "DocumentId";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOCUMENT_NO = "DocumentNo";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_DOC_RESPONSE = "DocResponse";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_IS_CACHED = "IsCached";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_IS_FAVORITE = "IsFavorite";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_MAIL_ID = "MailId";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_REGISTERED_AS = "RegisteredAs";
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_REVISION = "Revision";
	/**
	 * Use the constant under its own name; its value is Title.
	 */
	public final String MAIL_DOCUMENT_ATTACHMENT_DETAIL_TITILE = "Title";

	// MailSchemaCustomFields
	public final String TABLE_MAIL_SCHEMA_CUSTOM_FIELDS = "MailSchemaCustomFields";
	/**
	 * MailSchemaCustomFields and MailSchemaRestrictedFields use the same nine column names,
	 * FieldType, MailTypeId and UserId among them.
	 */
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_DATA_TYPE = "DataType";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_ENTITY_FIELD_MANDATORY_STATUS = "EntityFieldMandatoryStatus";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_FIELD_TYPE = "FieldType";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_IDENTIFIER = "Identifier";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_ID = "MailId";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_MAIL_TYPE_ID = "MailTypeId";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_PROJECT_ID = "ProjectId";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_SCHEMA_VALUES_MODEL = "SchemaValuesModel";
	public final String MAIL_SCHEMA_CUSTOM_FIELDS_USER_ID = "UserId";

	// MailSchemaEntityCreation
	public final String TABLE_MAIL_SCHEMA_ENTITY_CREATION = "MailSchemaEntityCreation";
	public final String MAIL_SCHEMA_ENTITY_CREATION_DATA_TYPE = "DataType";
	public final String MAIL_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS = "EntityFieldMandatoryStatus";
	public final String MAIL_SCHEMA_ENTITY_CREATION_FIELD_NAME = "FieldName";
	public final String MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER = "Identifier";
	/**
	 * Only MailSchemaEntityCreation has MandatoryRuleId and MandatoryRuleIdentifier; the document
	 * entity creation table has no such columns.
	 */
	public final String MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_ID = "MandatoryRuleId";
	public final String MAIL_SCHEMA_ENTITY_CREATION_MANDATORY_RULE_IDENTIFIER = "MandatoryRuleIdentifier";
	public final String MAIL_SCHEMA_ENTITY_CREATION_PROJECT_ID = "ProjectId";
	public final String MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES = "SchemaValues";

	// MailSchemaForward
	public final String TABLE_MAIL_SCHEMA_FORWARD = "MailSchemaForward";
	/**
	 * The value is DataType, the same text as the data type columns of the other schema tables.
	 */
	public final String MAIL_SCHEMA_FORWARD_DATA_TPE = "DataType";
	public final String MAIL_SCHEMA_FORWARD_ENTITY_FIELD_MANDATORY_STATUS = "EntityFieldMandatoryStatus";
	public final String MAIL_SCHEMA_FORWARD_FIELD_NAME = "FieldName";
	public final String MAIL_SCHEMA_FORWARD_IDENTIFIER = "Identifier";
	public final String MAIL_SCHEMA_FORWARD_MAIL_ID = "MailId";
	public final String MAIL_SCHEMA_FORWARD_PROJECT_ID = "ProjectId";
	public final String MAIL_SCHEMA_FORWARD_SCHEMA_VALUES = "SchemaValues";

	// MailSchemaReply
	public final String TABLE_MAIL_SCHEMA_REPLY = "MailSchemaReply";
	/**
	 * MailSchemaReply matches MailSchemaForward column for column, with seven names each, the mail
	 * id included.
	 */
	public final String MAIL_SCHEMA_REPLY_DATA_TPE = "DataType";
	public final String MAIL_SCHEMA_REPLY_ENTITY_FIELD_MANDATORY_STATUS = "EntityFieldMandatoryStatus";
	public final String MAIL_SCHEMA_REPLY_FIELD_NAME = "FieldName";
	public final String MAIL_SCHEMA_REPLY_IDENTIFIER = "Identifier";
	public final String MAIL_SCHEMA_REPLY_MAIL_ID = "MailId";
	public final String MAIL_SCHEMA_REPLY_PROJECT_ID = "ProjectId";
	public final String MAIL_SCHEMA_REPLY_SCHEMA_VALUES = "SchemaValues";

	// MailSchemaRestrictedFields
	public final String TABLE_MAIL_SCHEMA_RESTRICTED_FIELDS = "MailSchemaRestrictedFields";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_DATA_TYPE = "DataType";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_ENTITY_FIELD_MANDATORY_STATUS = "EntityFieldMandatoryStatus";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_FIELD_TYPE = "FieldType";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_IDENTIFIER = "Identifier";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_ID = "MailId";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_MAIL_TYPE_ID = "MailTypeId";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_PROJECT_ID = "ProjectId";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_SCHEMA_VALUES_MODEL = "SchemaValuesModel";
	public final String MAIL_SCHEMA_RESTRICTED_FIELDS_USER_ID = "UserId";

	// MailSchemaSearch
	public final String TABLE_MAIL_SCHEMA_SEARCH = "MailSchemaSearch";
	public final String MAIL_SCHEMA_SEARCH_DATA_TYPE = "DataType";
	public final String MAIL_SCHEMA_SEARCH_FIELDNAME = "FieldName";
	public final String MAIL_SCHEMA_SEARCH_IDENTIFIER = "Identifier";
	public final String MAIL_SCHEMA_SEARCH_PROJECT_ID = "ProjectId";
	public final String MAIL_SCHEMA_SEARCH_SCHEMA_VALUES = "SchemaValues";
	public final String MAIL_SCHEMA_SEARCH_SEARCHABLE_FIELD = "SearchableField";
	public final String MAIL_SCHEMA_SEARCH_SEARCH_RESULT_FIELD_SORTABLE = "SearchResultFieldSortable";
	public final String MAIL_SCHEMA_SEARCH_VALUE_SCHEMA_FIELD = "ValueSchemaField";

	// MarkedUpDetail
	public final String TABLE_MARKED_UP_DETAIL = "MarkedUpDetail";
	/**
	 * AttachmentFilePath and MarkedUpFilePath are separate columns, one for the path of the source
	 * attachment and one for the path of the marked-up file.
	 */
	public final String MARKED_UP_DETAIL_ATTACHMENT_FILE_PATH = "AttachmentFilePath";
	public final String MARKED_UP_DETAIL_ATTACHMENT_ID = "AttachmentId";
	public final String MARKED_UP_DETAIL_ID = "Id";
	public final String MARKED_UP_DETAIL_MARKED_UP_FILE_NAME = "MarkedUpFileName";
	public final String MARKED_UP_DETAIL_MARKED_UP_FILE_PATH = "MarkedUpFilePath";
	/**
	 * Type and TypeId are separate columns; Type is also the value of MAIL_DETAIL_TYPE.
	 */
	public final String MARKED_UP_DETAIL_TYPE = "Type";
	public final String MARKED_UP_DETAIL_TYPE_ID = "TypeId";

	// OutBox
	public final String TABLE_OUT_BOX = "OutBox";
	/**
	 * Of the columns listed for OutBox, MailId is the only one that identifies a row; there is no
	 * Id constant for this table.
	 */
	public final String OUT_BOX_ATTACHMENT_COUNT = "AttachmentCount";
	public final String OUT_BOX_CREATION_DATE = "CreationDate";
	public final String OUT_BOX_LOCAL_FILE = "LocalFile";
	public final String OUT_BOX_MAIL_CATEGORY = "MailCategory";
	public final String OUT_BOX_MAIL_DATA = "MailData";
	public final String OUT_BOX_MAIL_ID = "MailId";
	public final String OUT_BOX_MAIL_TYPE = "MailType";
	public final String OUT_BOX_PROJECT_ID = "ProjectId";
	public final String OUT_BOX_SUBJECT = "Subject";
	public final String OUT_BOX_TO_USER = "ToUser";

	// SettingsProjectStatusInfo
	public final String TABLE_SETTINGS_PROJECT_STATUS_INFO = "SettingsProjectStatusInfo";
	/**
	 * StatusId and ProjectShortName here have the same values as the Projects constants STATUS_ID
	 * and PROJECT_SHORT_NAME.
	 */
	public final String SETTINGS_PROJECT_STATUS_INFO_PROJECT_ID = "ProjectId";
	public final String SETTINGS_PROJECT_STATUS_INFO_PROJECT_SHORT_NAME = "ProjectShortName";
	public final String SETTINGS_PROJECT_STATUS_INFO_STATUS_ID = "StatusId";
	public final String SETTINGS_PROJECT_STATUS_INFO_STATUS_NAME = "StatusName";

	// Tasks
	public final String TABLE_TASKS = "Tasks";
	public final String TASKS_FEATURE_NAME = "FeatureName";
	public final String TASKS_PROJECT_ID = "ProjectId";
	public final String TASKS_TOTAL_COUNT = "TotalCount";
	public final String TASKS_TYPE_COUNT = "TypeCount";
	public final String TASKS_TYPE_NAME = "TypeName";

	// Projects
	public final String TABLE_PROJECTS = "Projects";
	/**
	 * These constants carry no table prefix, and several of them, such as STATUS and PROJECT_ID,
	 * have the same values as columns of other tables.
	 */
	public final String ACTIVE = "Active";
	public final String DISCONNECTION_STATUS = "DisconnectionStatus";
	public final String GRANTED_MOBILE_APP_ACCESS = "GrantedMobileAppAccess";
	public final String HIDDEN = "Hidden";
	public final String MDM_REQUIRED = "MdmRequired";
	/**
	 * Projects holds a postal address set with post code and state, and a separate project address
	 * set of line, city and country with neither.
	 */
	public final String POSTAL_ADDRESS_LINE = "PostalAddressLine";
	public final String POSTAL_CITY = "PostalCity";
	public final String POSTAL_COUNTRY = "PostalCountry";
	public final String POSTAL_POST_CODE = "PostalPostCode";
	public final String POSTAL_STATE = "PostalState";
	public final String PROJECT_ADDRESSLINE = "ProjectAddressLine";
	public final String PROJECT_CITY = "ProjectCity";
	public final String PROJECT_COUNTRY = "ProjectCountry";
	public final String PROJECT_DESCRIPTION = "ProjectDescription";
	public final String PROJECT_ID = "ProjectId";
	public final String PROJECT_OWNER_ORGANIZATION_ID = "ProjectOwnerOrganizationId";
	public final String PROJECT_SHORT_NAME = "ProjectShortName";
	/**
	 * Status and StatusId are separate columns; Status is also the value of MAIL_DETAIL_STATUS.
	 */
	public final String STATUS = "Status";
	public final String STATUS_ID = "StatusId";
	public final String SYNC_TIME = "SyncTime";

	// values stored in the *_FIELD_TYPE columns
	public final String FIELD_TYPE_COMPOSE = "COMPOSE";
	/**
	 * The three values are all upper case, so any equals comparison with a stored value must use
	 * that exact case.
	 */
	public final String FIELD_TYPE_REPLY = "REPLY";
	public final String FIELD_TYPE_FORWARD = "FORWARD";
}
