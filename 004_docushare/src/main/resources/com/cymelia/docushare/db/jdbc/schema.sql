-- The object server's tables. A handle id is index * 10000 + class id. The owner and the
-- dates of an object are properties; deleted marks an object in the trash.
CREATE TABLE IF NOT EXISTS ds_object (
    handle_id     BIGINT PRIMARY KEY,
    class_name    VARCHAR(64) NOT NULL,
    deleted       BOOLEAN NOT NULL DEFAULT FALSE,
    deleted_by    BIGINT,
    deleted_date  TIMESTAMP
);
-- One row per property value; type is s string, i int, l long, F float, D double, b boolean,
-- d date (milliseconds) or h handle. A multi-valued property has one row per value.
CREATE TABLE IF NOT EXISTS ds_property (
    handle_id BIGINT NOT NULL REFERENCES ds_object ON DELETE CASCADE,
    name      VARCHAR(128) NOT NULL,
    seq       INT NOT NULL,
    multi     BOOLEAN NOT NULL,
    type      CHAR(1) NOT NULL,
    value     TEXT NOT NULL,
    PRIMARY KEY (handle_id, name, seq)
);
CREATE INDEX IF NOT EXISTS ds_property_value ON ds_property (name, value);
-- Properties that one object holds beyond its class's: name, type (as DSPropDesc.getType) and
-- whether multi-valued; their values are rows of ds_property.
CREATE TABLE IF NOT EXISTS ds_instance_prop (
    handle_id BIGINT NOT NULL REFERENCES ds_object ON DELETE CASCADE,
    name      VARCHAR(128) NOT NULL,
    type      INT NOT NULL,
    multi     BOOLEAN NOT NULL,
    PRIMARY KEY (handle_id, name)
);
CREATE TABLE IF NOT EXISTS ds_link (
    source_id BIGINT NOT NULL REFERENCES ds_object ON DELETE CASCADE,
    link_type VARCHAR(64) NOT NULL,
    dest_id   BIGINT NOT NULL REFERENCES ds_object ON DELETE CASCADE,
    PRIMARY KEY (source_id, link_type, dest_id)
);
CREATE INDEX IF NOT EXISTS ds_link_dest ON ds_link (dest_id, link_type);
CREATE TABLE IF NOT EXISTS ds_acl (
    handle_id    BIGINT NOT NULL REFERENCES ds_object ON DELETE CASCADE,
    principal_id BIGINT NOT NULL,
    permissions  INT NOT NULL,
    PRIMARY KEY (handle_id, principal_id)
);
CREATE TABLE IF NOT EXISTS ds_content (
    handle_id BIGINT NOT NULL REFERENCES ds_object ON DELETE CASCADE,
    ord       INT NOT NULL,
    file_name TEXT NOT NULL,
    path      TEXT NOT NULL,
    size      BIGINT NOT NULL,
    PRIMARY KEY (handle_id, ord)
);
CREATE TABLE IF NOT EXISTS ds_class_index (
    class_id   INT PRIMARY KEY,
    next_index BIGINT NOT NULL
);
-- Background jobs; job_state is 0 running, 1 queued, 2 done, 3 failed.
CREATE TABLE IF NOT EXISTS ds_job (
    job_id       BIGSERIAL PRIMARY KEY,
    job_type     INT NOT NULL,
    job_state    INT NOT NULL,
    state_detail INT NOT NULL DEFAULT 0,
    user_id      BIGINT NOT NULL,
    detail       TEXT NOT NULL,
    error        TEXT,
    submitted    TIMESTAMP NOT NULL
);
-- The objects a running job has already handled.
CREATE TABLE IF NOT EXISTS ds_job_temp (
    job_id    BIGINT NOT NULL REFERENCES ds_job ON DELETE CASCADE,
    handle_id BIGINT NOT NULL,
    PRIMARY KEY (job_id, handle_id)
);
