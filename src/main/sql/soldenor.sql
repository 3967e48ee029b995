-- Base schema of assets/soldenor.sqlite (names: database/DatabaseField.java).
-- Only the tables the app never creates itself; the columns its ALTER migrations add
-- (SoldenorApp.onCreate) are left out on purpose. Rebuild the asset with make-asset.sh.

CREATE TABLE Projects (
  ProjectId TEXT, ProjectShortName TEXT, ProjectDescription TEXT, ProjectCountry TEXT, ProjectCity TEXT,
  ProjectAddressLine TEXT, PostalState TEXT, PostalPostCode TEXT, PostalCountry TEXT, PostalCity TEXT,
  PostalAddressLine TEXT, Active TEXT, DisconnectionStatus TEXT, Hidden TEXT, SyncTime TEXT, Status TEXT,
  StatusId TEXT);

CREATE TABLE Tasks (
  ProjectId TEXT, FeatureName TEXT, TotalCount TEXT, TypeCount TEXT, TypeName TEXT);

CREATE TABLE LoginUserInfo (
  Division TEXT, Fax TEXT, Mobile TEXT, OrgName TEXT, OrgId TEXT, OrgPostalAddressLine TEXT,
  OrgPostalCity TEXT, OrgPostalCountry TEXT, OrgPostalCode TEXT, OrgPostalState TEXT, Phone TEXT,
  JobTitle TEXT, UserFirstName TEXT, UserId TEXT, UserLastName TEXT, UserPostalAddressLine TEXT,
  UserPostalCity TEXT, UserPostalCountry TEXT, UserPostalCode TEXT, UserPostalState TEXT, UserTitle TEXT);

CREATE TABLE Directory (
  UserName TEXT, UserId TEXT, ProjectPhone TEXT, ProjectFax TEXT, ProjectAddress TEXT, JobTitle TEXT,
  OrganizationName TEXT, OrganizationId TEXT, DivisionName TEXT, SearchResultType TEXT, GroupName TEXT,
  GroupId TEXT);

CREATE TABLE OutBox (
  MailId INTEGER PRIMARY KEY, LocalFile TEXT, AttachmentCount INTEGER, ToUser TEXT, Subject TEXT,
  MailType TEXT, ProjectId TEXT, MailData TEXT, CreationDate TEXT);

CREATE TABLE MailDetail (
  Id INTEGER PRIMARY KEY, ProjectId TEXT, MailNo TEXT, MailId TEXT, Subject TEXT, Type TEXT, Date TEXT,
  Status TEXT, ToUser TEXT, ToUserOrg TEXT, FromUser TEXT, FromUserOrg TEXT, Response TEXT,
  IsFavorite INTEGER, HasAttachment TEXT, MailBoxType INTEGER);

CREATE TABLE DocumentDetail (
  Id INTEGER PRIMARY KEY, ProjectId TEXT, DocId TEXT, DocNo TEXT, DocTitle TEXT, DocStatus TEXT,
  DocAuthor TEXT, DocDate TEXT, DocRevision TEXT, DocDiscipline TEXT, DocFile TEXT, DocResponse TEXT,
  DocIsFavorite INTEGER);

CREATE TABLE MailDocumentAttachmentDetail (
  MailId TEXT, AttachmentId TEXT, RegisteredAs TEXT, DocumentId TEXT, DocumentNo TEXT, Title TEXT,
  Revision TEXT, IsFavorite INTEGER, IsCached INTEGER, DocResponse TEXT);

CREATE TABLE SettingsProjectStatusInfo (
  ProjectId TEXT, ProjectShortName TEXT, StatusId TEXT, StatusName TEXT);

CREATE TABLE MailSchemaSearch (
  ProjectId TEXT, SearchResultFieldSortable TEXT, DataType TEXT, FieldName TEXT, Identifier TEXT,
  SchemaValues TEXT);

CREATE TABLE MailSchemaEntityCreation (
  ProjectId TEXT, EntityFieldMandatoryStatus TEXT, DataType TEXT, FieldName TEXT, Identifier TEXT,
  SchemaValues TEXT);

CREATE TABLE DocumentSchemaSearch (
  ProjectId TEXT, SearchResultFieldSortable TEXT, DataType TEXT, FieldName TEXT, Identifier TEXT,
  SchemaValues TEXT);

CREATE TABLE DocumentSchemaEntityCreation (
  ProjectId TEXT, EntityFieldMandatoryStatus TEXT, DataType TEXT, FieldName TEXT, Identifier TEXT,
  SchemaValues TEXT);
