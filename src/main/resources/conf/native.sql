-- Tables and functions that only native SQL names; Hibernate creates the entity tables itself
-- (hibernate.hbm2ddl.auto in global.conf.js). Safe to run again.
--   psql -h 127.0.0.1 -U cyneza -d cyneza -f src/main/resources/conf/native.sql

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

-- Map primitive of a piece of a transport route path (routes_transportway.transportwayprimitive_id):
-- its line is the geometries row geometry_id.
CREATE TABLE IF NOT EXISTS routes_transportwayprimitive (
    id bigint PRIMARY KEY,
    type_id bigint,
    infrastructure_id bigint,
    geometry_id bigint
);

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

-- Portal persistence (the 002 DAOs): tables and columns that only their native SQL names.
CREATE EXTENSION IF NOT EXISTS ip4r;
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence;

-- The bounds of a branch (EPSG:3395); RSBranch keeps them transient.
CREATE TABLE IF NOT EXISTS rsbranch (id bigint PRIMARY KEY);
ALTER TABLE rsbranch ADD COLUMN IF NOT EXISTS bounds geometry(MultiPolygon, 3395);

-- users_role is both the UserRole entity and the link table of User.roles: link rows get their
-- id from the sequence.
CREATE TABLE IF NOT EXISTS users_role (id bigint PRIMARY KEY);
ALTER TABLE users_role ALTER COLUMN id SET DEFAULT nextval('hibernate_sequence');

-- IP ranges of the web towns.
CREATE TABLE IF NOT EXISTS geoipdb (
    ip_range ip4r NOT NULL,
    webtown_id bigint NOT NULL
);
CREATE INDEX IF NOT EXISTS geoipdb_ip_range_idx ON geoipdb USING gist (ip_range);

-- Locations of all geometries, and the primitives of the kinds that have no entity.
CREATE TABLE IF NOT EXISTS g_all_geometries (
    id bigint PRIMARY KEY,
    location geometry(Geometry, 3395)
);
CREATE TABLE IF NOT EXISTS primitive (
    id bigint PRIMARY KEY,
    geometry_id bigint,
    infrastructure_id bigint,
    type_id bigint
);
CREATE TABLE IF NOT EXISTS lineprimitive (LIKE primitive INCLUDING ALL);
CREATE TABLE IF NOT EXISTS routes_routestationprimitive (LIKE primitive INCLUDING ALL);

-- Panorama points and the lines they were shot along.
CREATE TABLE IF NOT EXISTS g_panoram_points (
    id bigint PRIMARY KEY,
    visible integer NOT NULL DEFAULT 1,
    path2file varchar(255),
    azimut integer,
    comment varchar(255),
    location geometry(Point, 3395)
);
CREATE TABLE IF NOT EXISTS g_panoram_lines (
    id bigint PRIMARY KEY,
    location geometry(LineString, 3395)
);

-- Cinema schedules: a movie in a cinema (a place) from startat to endat, its session times by
-- hall, trailers, genres and the comments of the old movie pages.
CREATE TABLE IF NOT EXISTS movieshedule (
    id bigint PRIMARY KEY,
    movie_id bigint NOT NULL,
    cinema_id bigint NOT NULL,
    startat date,
    endat date
);
CREATE TABLE IF NOT EXISTS movieshedulehour (
    id bigint PRIMARY KEY,
    shedule_id bigint NOT NULL,
    hall_id bigint,
    value time,
    threed boolean
);
CREATE TABLE IF NOT EXISTS cinemahalls (
    id bigint PRIMARY KEY,
    place_id bigint NOT NULL,
    title varchar(255)
);
CREATE TABLE IF NOT EXISTS movietrailer (
    id bigint PRIMARY KEY,
    event_id bigint NOT NULL,
    file_id bigint
);
CREATE TABLE IF NOT EXISTS moviegenre (
    id bigint PRIMARY KEY,
    name varchar(255)
);
CREATE TABLE IF NOT EXISTS movie_genres (
    movie_id bigint NOT NULL,
    genre_id bigint NOT NULL
);
CREATE TABLE IF NOT EXISTS eventcomment (
    id bigint PRIMARY KEY,
    subject_id bigint
);

-- News of organizations that match a news filter (count: how many keywords matched).
CREATE TABLE IF NOT EXISTS catalog_newsinformationfilter (
    newsfilter_id bigint NOT NULL,
    newsinformation_id bigint NOT NULL,
    abstractorganization_id bigint NOT NULL,
    count integer NOT NULL DEFAULT 0
);

-- Visits of organization cards summed per month.
CREATE TABLE IF NOT EXISTS organizationaggregatestats_month (
    organization_id bigint NOT NULL,
    visitscount bigint NOT NULL DEFAULT 0,
    startdate date NOT NULL
);

CREATE OR REPLACE FUNCTION geomfromtext(text, integer) RETURNS geometry
    AS $$ SELECT ST_GeomFromText($1, $2) $$ LANGUAGE sql IMMUTABLE STRICT;

-- Services of the portal's pages.
-- The pseudo-3D job (GisServiceImpl) reads the layers' code, access level and deletion mark.
ALTER TABLE layer ADD COLUMN IF NOT EXISTS code varchar(255);
ALTER TABLE layer ADD COLUMN IF NOT EXISTS accesslevel integer NOT NULL DEFAULT 0;
ALTER TABLE layer ADD COLUMN IF NOT EXISTS isdeleted boolean NOT NULL DEFAULT false;

-- PostGIS 1.x kept geometry_columns as a table that programs wrote to; since PostGIS 2 it is a
-- view that registers every geometry column (and views over them) itself. Writes to it are
-- accepted and left to PostGIS.
CREATE OR REPLACE FUNCTION geometry_columns_legacy_write() RETURNS trigger AS $$
BEGIN
    IF TG_OP = 'DELETE' THEN
        RETURN OLD;
    END IF;
    RETURN NEW;
END $$ LANGUAGE plpgsql;
DROP TRIGGER IF EXISTS geometry_columns_legacy_write ON geometry_columns;
CREATE TRIGGER geometry_columns_legacy_write INSTEAD OF INSERT OR DELETE ON geometry_columns
    FOR EACH ROW EXECUTE FUNCTION geometry_columns_legacy_write();

-- The kinds of role changes the role-change log records (CommandsToChangeUserRoles).
CREATE TABLE IF NOT EXISTS commands_to_change_user_roles (
    id bigint PRIMARY KEY,
    name varchar(255)
);
INSERT INTO commands_to_change_user_roles (id, name)
    SELECT nextval('hibernate_sequence'), c.name FROM (VALUES ('add'), ('del')) AS c(name)
    WHERE NOT EXISTS (SELECT 1 FROM commands_to_change_user_roles r WHERE r.name = c.name);
