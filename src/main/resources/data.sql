-- Seed data, safe to run at every start: the built-in administrator, the realm it manages,
-- and the field definitions of the audit log.
MERGE INTO realm_entity (guid, name) KEY (guid) VALUES ('default', '默认域');
MERGE INTO user_entity (guid, login_name, user_name, realm_guid) KEY (guid) VALUES ('-2', 'admin', '系统管理员', 'default');
MERGE INTO realm_manager_entity (user_guid, realm_guid) KEY (user_guid, realm_guid) VALUES ('-2', 'default');
MERGE INTO field_validate_definition_entity (entity_name, field_name, required) KEY (entity_name, field_name) VALUES ('审计日志', 'startTime', TRUE);
