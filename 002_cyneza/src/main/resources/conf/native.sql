-- Tables and functions that only native SQL names; Hibernate creates the entity tables itself
-- (hibernate.hbm2ddl.auto in global.conf.js). Safe to run again.
--   psql -h 127.0.0.1 -U cyneza -d cyneza -f 002_cyneza/src/main/resources/conf/native.sql

CREATE EXTENSION IF NOT EXISTS postgis;

-- Map layers, the users who may see them, and the layers' geometries (EPSG:3395).
CREATE TABLE IF NOT EXISTS layer (
    id bigint PRIMARY KEY,
    name varchar(255)
);

CREATE TABLE IF NOT EXISTS weblinker_layeraccess (
    layer_id bigint NOT NULL,
    user_id bigint NOT NULL
);

CREATE TABLE IF NOT EXISTS geometries (
    id bigint PRIMARY KEY,
    layer_id bigint,
    geometry geometry(Geometry, 3395)
);
CREATE INDEX IF NOT EXISTS geometries_geometry_idx ON geometries USING gist (geometry);

-- Alias of an abstract organization in the portal's addresses.
CREATE TABLE IF NOT EXISTS pp_alias (
    abstractorganization_id bigint NOT NULL,
    name varchar(255) NOT NULL
);

-- Search priority bought by an organization.
CREATE TABLE IF NOT EXISTS united_advertisment_organization (
    organization_id bigint NOT NULL,
    searchpriority integer NOT NULL DEFAULT 0
);

-- Yandex wordstat phrases that lead to a tag in a branch.
CREATE TABLE IF NOT EXISTS yandex_wordstat (
    tag_id bigint NOT NULL,
    branch_id bigint NOT NULL,
    name varchar(255) NOT NULL,
    value bigint NOT NULL DEFAULT 0
);

-- PostGIS function names of old releases that the given SQL still calls.
CREATE OR REPLACE FUNCTION asbinary(geometry) RETURNS bytea
    AS $$ SELECT ST_AsBinary($1) $$ LANGUAGE sql IMMUTABLE STRICT;

CREATE OR REPLACE FUNCTION intersects(geometry, geometry) RETURNS boolean
    AS $$ SELECT ST_Intersects($1, $2) $$ LANGUAGE sql IMMUTABLE STRICT;
