-- Every function of the project, run the way its users run it: ADD JARS, CREATE TEMPORARY
-- FUNCTION, a query. hive/run.sh passes ${hivevar:data}, ${hivevar:jars} and ${hivevar:zonefile}.

ADD JARS ${hivevar:jars};

CREATE TEMPORARY FUNCTION concat_array AS 'com.telronia.mobility.hive.udf.ge.ConcatArray';
CREATE TEMPORARY FUNCTION create_trajectories_cdr AS 'com.telronia.mobility.hive.udf.ge.CreateTrajectoriesCDR';
CREATE TEMPORARY FUNCTION trip_segmentation_cdr AS 'com.telronia.mobility.hive.udf.ge.TripSegmentationCDR';
CREATE TEMPORARY FUNCTION great_circle_distance AS 'com.telronia.mobility.hive.udf.indicator.GreatCircleDistance';
CREATE TEMPORARY FUNCTION travel_distance AS 'com.telronia.mobility.hive.udf.indicator.TravelDistance';
CREATE TEMPORARY FUNCTION create_trajectories_jica_cdr AS 'com.telronia.mobility.hive.udf.jica.CreateTrajectoriesJICACDR';
CREATE TEMPORARY FUNCTION create_trajectories_jica_with_zone AS 'com.telronia.mobility.hive.udf.jica.CreateTrajectoriesJICAWithZone';
CREATE TEMPORARY FUNCTION cluster_fan AS 'com.telronia.mobility.hive.udf.jica.ClusterFan';
CREATE TEMPORARY FUNCTION cluster_fan_trj AS 'com.telronia.mobility.hive.udf.jica.ClusterFanTrj';
CREATE TEMPORARY FUNCTION trip_od AS 'com.telronia.mobility.hive.udf.jica.TripOD';
CREATE TEMPORARY FUNCTION trip_od_stay AS 'com.telronia.mobility.hive.udf.jica.TripODStay';

-- CDR rows: uid, time, duration, cell, longitude, latitude
CREATE TABLE cdr (uid STRING, dt STRING, dur STRING, cell STRING, lon STRING, lat STRING)
ROW FORMAT DELIMITED FIELDS TERMINATED BY ',';
LOAD DATA LOCAL INPATH '${hivevar:data}/cdr.csv' INTO TABLE cdr;

-- Call rows with antenna and zone, and each user's home
CREATE TABLE calls (uid STRING, ts STRING, dur DOUBLE, lon DOUBLE, lat DOUBLE, ant_code STRING, zone STRING)
ROW FORMAT DELIMITED FIELDS TERMINATED BY ',';
LOAD DATA LOCAL INPATH '${hivevar:data}/calls.csv' INTO TABLE calls;
CREATE TABLE homes (uid STRING, home_cell STRING, home_zone STRING, home_lon DOUBLE, home_lat DOUBLE)
ROW FORMAT DELIMITED FIELDS TERMINATED BY ',';
LOAD DATA LOCAL INPATH '${hivevar:data}/homes.csv' INTO TABLE homes;

-- Rows of several users with hour, weekday and a decimal vcode
CREATE TABLE jica (dt STRING, uid STRING, dur STRING, lon STRING, lat STRING, hr INT, dow INT, vcode STRING, attri STRING)
ROW FORMAT DELIMITED FIELDS TERMINATED BY ',';
LOAD DATA LOCAL INPATH '${hivevar:data}/jica.csv' INTO TABLE jica;

-- Rows with a timestamp column
CREATE TABLE events (grp STRING, id STRING, ts STRING)
ROW FORMAT DELIMITED FIELDS TERMINATED BY ',';
LOAD DATA LOCAL INPATH '${hivevar:data}/events.csv' INTO TABLE events;

-- ConcatArray: each group's rows sorted by column 1, the row with a bad time dropped
SELECT grp, concat_array(array(array(id, ts)), 1) FROM events GROUP BY grp;

-- CreateTrajectoriesCDR: one time-sorted trajectory per user
CREATE TABLE traj AS
SELECT uid, create_trajectories_cdr(dt, dur, cell, lon, lat) AS traj FROM cdr GROUP BY uid;
SELECT uid, traj FROM traj;

-- TripSegmentationCDR: stay and move trip points per day
SELECT uid, trip FROM traj LATERAL VIEW explode(trip_segmentation_cdr(traj, uid)) t AS trip;

-- TripODStay: OD rows between consecutive stays, zones from the zone file
SELECT uid, od FROM traj
LATERAL VIEW explode(trip_od_stay(trip_segmentation_cdr(traj, uid), '${hivevar:zonefile}')) t AS od;

-- CreateTrajectoriesJICAWithZone: each user's calls sorted by time
CREATE TABLE zonetraj AS
SELECT uid, create_trajectories_jica_with_zone(uid, ts, dur, lon, lat, ant_code, zone) AS traj FROM calls GROUP BY uid;
SELECT uid, traj FROM zonetraj;

-- TravelDistance: [total, total with the legs from and back home]
SELECT z.uid, travel_distance(z.traj, z.uid, h.home_cell, h.home_zone, h.home_lon, h.home_lat)
FROM zonetraj z JOIN homes h ON z.uid = h.uid;

-- TripOD: origin-destination rows including the legs from and to home
SELECT uid, od FROM (
  SELECT z.uid, trip_od(z.traj, z.uid, h.home_cell, h.home_zone, h.home_lon, h.home_lat) AS ods
  FROM zonetraj z JOIN homes h ON z.uid = h.uid) j
LATERAL VIEW explode(ods) t AS od;

-- CreateTrajectoriesJICACDR: rows of all users sorted by uid then time, duplicates dropped
CREATE TABLE jicatraj AS
SELECT create_trajectories_jica_cdr(dt, uid, dur, lon, lat, hr, dow, vcode, attri) AS traj FROM jica;
SELECT traj FROM jicatraj;

-- ClusterFan: [uid, cluster]; 100 users times 2 clusters gives K = 2
SELECT c FROM jicatraj LATERAL VIEW explode(cluster_fan(traj, 100, 2, 'example')) t AS c;

-- ClusterFanTrj: pseudo-user trajectories [id, hour, datetime, hex tid]
SELECT c FROM jicatraj LATERAL VIEW explode(cluster_fan_trj(traj, 100, 2, 'example')) t AS c;

-- GreatCircleDistance: two pairs of coordinates (x = latitude), then a bad value (-1)
SELECT great_circle_distance('13.75', '100.50', '13.76', '100.50'),
       great_circle_distance('13.75', '100.50', '13.80', '100.55'),
       great_circle_distance('13.75', 'east', '13.76', '100.50');
