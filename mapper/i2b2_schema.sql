-- PostgreSQL schema of the ontology mapper: the tables and columns its SQL names, in the schemas
-- i2b2demodata (observations, concepts, maps) and i2b2metadata (ontology).
-- Run once against an empty database:  psql -v ON_ERROR_STOP=1 -f i2b2_schema.sql

CREATE SCHEMA i2b2demodata;
CREATE SCHEMA i2b2metadata;

CREATE TABLE i2b2demodata.observation_fact (
    encounter_num integer,
    patient_num integer,
    concept_cd varchar(50),
    provider_id varchar(50),
    start_date date,
    modifier_cd varchar(100),
    valtype_cd varchar(50),
    tval_char varchar(255),
    nval_num numeric(18,5),
    valueflag_cd varchar(50),
    quantity_num numeric(18,5),
    units_cd varchar(50),
    end_date date,
    location_cd varchar(50),
    confidence_num numeric(18,5),
    update_date date,
    download_date date,
    import_date date,
    sourcesystem_cd varchar(50),
    upload_id integer,
    concept_path varchar(700),
    observation_fact_id integer PRIMARY KEY
);

CREATE TABLE i2b2demodata.map_data_fact (
    encounter_num integer,
    patient_num integer,
    concept_cd varchar(50),
    provider_id varchar(50),
    start_date date,
    modifier_cd varchar(100),
    valtype_cd varchar(50),
    tval_char varchar(255),
    nval_num numeric(18,5),
    valueflag_cd varchar(50),
    quantity_num numeric(18,5),
    units_cd varchar(50),
    end_date date,
    location_cd varchar(50),
    confidence_num numeric(18,5),
    update_date date,
    download_date date,
    import_date date,
    sourcesystem_cd varchar(50),
    upload_id integer,
    concept_path varchar(700),
    observation_fact_id integer,
    map_id integer,
    map_date date
);

CREATE TABLE i2b2demodata.map_aggr_fact (
    concept_path varchar(700),
    concept_cd varchar(50),
    patient_num integer,
    tval_char varchar(255),
    nval_num numeric(18,5),
    map_id integer,
    map_date date
);

CREATE TABLE i2b2demodata.concept_dimension (
    concept_cd varchar(50),
    concept_path varchar(700) PRIMARY KEY,
    name_char varchar(2000),
    update_date date,
    download_date date,
    import_date date,
    sourcesystem_cd varchar(50),
    upload_id integer,
    encoding_cd varchar(255)
);

CREATE TABLE i2b2demodata.patient_dimension (
    patient_num integer PRIMARY KEY,
    vital_status_cd varchar(50),
    birth_date date,
    death_date date,
    sex_cd varchar(50),
    age_in_years_num integer,
    language_cd varchar(50),
    race_cd varchar(50),
    marital_status_cd varchar(50),
    religion_cd varchar(50),
    zip_cd varchar(10),
    update_date date,
    download_date date,
    import_date date,
    sourcesystem_cd varchar(50),
    upload_id integer,
    statecityzip_path varchar(700)
);

CREATE TABLE i2b2demodata.visit_dimension (
    encounter_num integer PRIMARY KEY,
    patient_num integer,
    active_status_cd varchar(50),
    start_date date,
    end_date date,
    inout_cd varchar(50),
    location_cd varchar(50),
    update_date date,
    download_date date,
    import_date date,
    sourcesystem_cd varchar(50),
    upload_id integer,
    location_path varchar(900)
);

CREATE TABLE i2b2demodata.encoding_service (
    encoding_service_id integer PRIMARY KEY,
    service_url varchar(700)
);

CREATE TABLE i2b2demodata.encoding_project (
    encoding_project_id integer PRIMARY KEY,
    project_name varchar(255),
    project_version varchar(50),
    project_id integer,
    encoding_service_id integer
);

CREATE TABLE i2b2demodata.encoding_dimension (
    encoding_cd varchar(255) PRIMARY KEY,
    encoding_name varchar(255),
    cde_public_id integer,
    cde_version varchar(50),
    create_user varchar(50),
    create_date date
);

CREATE TABLE i2b2demodata.encoding_project_link (
    encoding_project_id integer,
    encoding_cd varchar(255)
);

CREATE TABLE i2b2demodata.map_dimension (
    map_id integer PRIMARY KEY,
    map_name varchar(255),
    map_path varchar(700),
    import_date date,
    upload_user varchar(50),
    last_run_date date,
    map_type_cd varchar(10),
    author varchar(255),
    creator varchar(255),
    curator varchar(255),
    contributor varchar(255),
    create_date date,
    id varchar(255),
    license varchar(255),
    license_type varchar(255),
    is_license_restricted varchar(50),
    release_date date,
    release_uri varchar(700),
    release_version varchar(50),
    restriction_type varchar(255),
    rights_holder varchar(255),
    purpose varchar(2000),
    org_name varchar(255),
    org_type varchar(255),
    source_software_env varchar(255),
    etl_script_url varchar(700),
    release_repo_name varchar(255),
    target_concept_path varchar(700)
);

CREATE TABLE i2b2demodata.map_src_concept_set (
    map_src_concept_id integer PRIMARY KEY,
    map_id integer,
    source_concept_path varchar(700),
    source_concept_cd varchar(50)
);

CREATE TABLE i2b2metadata.i2b2 (
    c_hlevel integer,
    c_fullname varchar(700),
    c_name varchar(2000),
    c_synonym_cd char(1),
    c_visualattributes varchar(3),
    c_basecode varchar(50),
    c_facttablecolumn varchar(50),
    c_tablename varchar(50),
    c_columnname varchar(50),
    c_columndatatype varchar(50),
    c_operator varchar(10),
    c_dimcode varchar(700),
    c_tooltip varchar(900),
    update_date date,
    download_date date,
    import_date date,
    sourcesystem_cd varchar(50),
    concept_path varchar(700)
);

CREATE TABLE i2b2metadata.table_access (
    c_table_cd varchar(50) PRIMARY KEY,
    c_table_name varchar(50),
    c_protected_access char(1),
    c_hlevel integer,
    c_fullname varchar(700),
    c_name varchar(2000),
    c_synonym_cd char(1),
    c_visualattributes varchar(3),
    c_facttablecolumn varchar(50),
    c_dimtablename varchar(50),
    c_columnname varchar(50),
    c_columndatatype varchar(50),
    c_operator varchar(10),
    c_dimcode varchar(700),
    c_tooltip varchar(900),
    c_entry_date date
);
