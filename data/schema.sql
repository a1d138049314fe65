-- Schema of the term index template data/db.db (DataFeeder copies it for each task).
-- Made with: sqlite3 data/db.db < data/schema.sql
-- Count, score and distance columns are INTEGER, so the text the code writes ("3.0", "2")
-- is kept as an integer and reads back as one.

-- terms by MD5 id; a rowid table, SimilarTermIndexer walks rowids 1, 2, ...
CREATE TABLE TM_TERM (f_tid TEXT, f_term TEXT, f_type TEXT, f_flag INTEGER, f_score INTEGER);
-- term counts per document, by term id and by term text
CREATE TABLE TM_TERM_INDOC (f_tid TEXT, f_did TEXT, f_count INTEGER);
CREATE TABLE TM_META_INDOC (f_term TEXT, f_did TEXT, f_count INTEGER);
-- summary sentence offsets per document, "start,end;start,end;"
CREATE TABLE TM_SUMMARY (f_did TEXT, f_offsets TEXT);
-- terms seen in one document together, by id and by text
CREATE TABLE TM_TERM_RELATED (f_tid TEXT, f_tid_r TEXT, f_count INTEGER);
CREATE TABLE TM_META_RELATED (f_term TEXT, f_term_r TEXT, f_count INTEGER);
-- edit distance of two term ids
CREATE TABLE TM_TERM_SIMILAR (f_tid TEXT, f_tid_s TEXT, f_dist INTEGER);
-- query indexes, "term,count;term,count;"
CREATE TABLE TM_INDEX_POWER (f_did TEXT, f_terms TEXT);
CREATE TABLE TM_INDEX_RELATED (f_term TEXT, f_terms TEXT);
-- f_cid 2: the rowid where SimilarTermIndexer stopped
CREATE TABLE TM_CONTROL (f_cid INTEGER, f_count INTEGER);
