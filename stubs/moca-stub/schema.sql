-- Stand-in for the MOCA client library: tables behind the stand-in's command handlers
-- (com.belberen.moca.stub.StubCommands). Run once when the database is new (no RF_TERM_MST table).

-- RF vendors: enquiry string sent to a new terminal, regular expression whose group 1 is the
-- terminal id in the answer, and the time in milliseconds to wait for the answer.
CREATE TABLE rf_ven_mst (rf_ven_nam VARCHAR(40) PRIMARY KEY, rf_ven_inq VARCHAR(80), rf_ven_resp VARCHAR(80),
  rf_ven_resp_time INTEGER DEFAULT 0 NOT NULL);
CREATE TABLE wh_mst (wh_id VARCHAR(32) PRIMARY KEY, locale_id VARCHAR(20) NOT NULL);
-- term_id in upper case; recplycod R records, P plays, PP plays with pauses the file recplyfil
CREATE TABLE rf_term_mst (term_id VARCHAR(20) PRIMARY KEY, devcod VARCHAR(20) NOT NULL UNIQUE,
  rf_ven_nam VARCHAR(40) NOT NULL, wh_id VARCHAR(32) NOT NULL, term_typ VARCHAR(20) NOT NULL,
  dsply_wid INTEGER NOT NULL, dsply_hgt INTEGER NOT NULL, locale_id VARCHAR(20), recplycod VARCHAR(2),
  recplyfil VARCHAR(255));
-- form id -> form logic class
CREATE TABLE rf_frm_mst (rf_frm VARCHAR(40) PRIMARY KEY, frm_cls VARCHAR(255));
CREATE TABLE rf_wh_pol (wh_id VARCHAR(32) PRIMARY KEY, rf_sess_rec_flg INTEGER DEFAULT 1 NOT NULL,
  recovery_timeout INTEGER DEFAULT 0 NOT NULL);
-- RF messages to devices: msgtyp 1 shuts the session down, 2 displays and shuts down, 3 displays
CREATE TABLE rf_msg (msg_id VARCHAR(40) PRIMARY KEY, devcod VARCHAR(20) NOT NULL, wh_id VARCHAR(32) NOT NULL,
  msgtyp INTEGER DEFAULT 3 NOT NULL, msg VARCHAR(400) DEFAULT '' NOT NULL, expdte TIMESTAMP,
  ack_flg INTEGER DEFAULT 0 NOT NULL, ins_dt TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE locale_mst (locale_id VARCHAR(20) PRIMARY KEY, bool_t_char VARCHAR(1), bool_f_char VARCHAR(1));
-- session keys issued by "login user": deleting a row expires that session, so the next command
-- on its connection answers 523 (once)
CREATE TABLE moca_sess (session_key VARCHAR(40) PRIMARY KEY, usr_id VARCHAR(40) NOT NULL);
CREATE TABLE les_usr_ath (usr_id VARCHAR(40) PRIMARY KEY, login_id VARCHAR(40), usr_pswd VARCHAR(80) NOT NULL,
  locale_id VARCHAR(20), pswd_expir_flg INTEGER DEFAULT 0 NOT NULL, pswd_expir_dte DATE);
-- at most one add-on per user (the menu command is piped once per add-on row)
CREATE TABLE les_usr_addon (usr_id VARCHAR(40) PRIMARY KEY, addon_id VARCHAR(20) NOT NULL);
CREATE TABLE fld_idn_mst (var_nam VARCHAR(40), idn_typ VARCHAR(20), fld_idn VARCHAR(40),
  sid_flg INTEGER DEFAULT 0, rfe_flg INTEGER DEFAULT 0, wke_flg INTEGER DEFAULT 0);
CREATE TABLE poldat (polcod VARCHAR(40), polvar VARCHAR(40), polval VARCHAR(60), wh_id VARCHAR(32) DEFAULT '----',
  srtseq INTEGER DEFAULT 0, rtstr1 VARCHAR(200), rtnum1 INTEGER, rtflt1 DOUBLE PRECISION,
  PRIMARY KEY (polcod, polvar, polval, wh_id, srtseq));
CREATE VIEW poldat_view AS SELECT * FROM poldat;
CREATE TABLE les_mls_cat (mls_id VARCHAR(60), locale_id VARCHAR(20), prod_id VARCHAR(10) DEFAULT 'WM',
  frm_id VARCHAR(40) DEFAULT 'LES', vartn VARCHAR(20) DEFAULT 'LES', cust_lvl INTEGER DEFAULT 0,
  mls_text VARCHAR(400) NOT NULL, PRIMARY KEY (mls_id, locale_id, frm_id, vartn, cust_lvl));
-- menus: usr_top_mnu.usr_id '*' is the default for every user; mnu_opt.opt_typ 'O' runs the form
-- exec_nam, '' opens the sub-menu whose group is opt_nam
CREATE TABLE mnu_grp (mnu_grp VARCHAR(40) PRIMARY KEY, grp_desc VARCHAR(80) DEFAULT '' NOT NULL);
CREATE TABLE usr_top_mnu (usr_id VARCHAR(40), nav_bar_id VARCHAR(20) DEFAULT 'MTF', mnu_grp VARCHAR(40) NOT NULL,
  PRIMARY KEY (usr_id, nav_bar_id));
CREATE TABLE mnu_opt (mnu_grp VARCHAR(40), mnu_seq INTEGER, opt_nam VARCHAR(40) NOT NULL,
  opt_typ VARCHAR(1) DEFAULT '' NOT NULL, exec_nam VARCHAR(40) DEFAULT '' NOT NULL,
  exec_parm VARCHAR(200) DEFAULT '' NOT NULL, itm_desc VARCHAR(80) DEFAULT '' NOT NULL,
  PRIMARY KEY (mnu_grp, mnu_seq));
-- loads held by a device: a row sends the user to the recovery form after login
CREATE TABLE rf_dev_inv (devcod VARCHAR(20), lodnum VARCHAR(40), PRIMARY KEY (devcod, lodnum));
-- next numbers by code (the id of the field asking for one): prefix + nxtnum padded to num_len
CREATE TABLE nxt_num (numcod VARCHAR(40) PRIMARY KEY, nxtnum BIGINT DEFAULT 0 NOT NULL, prefix VARCHAR(10) DEFAULT '',
  num_len INTEGER DEFAULT 0);
-- form configuration: frm_id 'LES' rows apply to every form
CREATE TABLE rdt_var_lkp (appl_id VARCHAR(20) DEFAULT 'dcsrdt', frm_id VARCHAR(40) DEFAULT 'LES', var_nam VARCHAR(40),
  lkp_cmd VARCHAR(2000) NOT NULL, fld_var1 VARCHAR(40), fld_nam1 VARCHAR(60), fld_var2 VARCHAR(40), fld_nam2 VARCHAR(60),
  PRIMARY KEY (appl_id, frm_id, var_nam));
CREATE TABLE les_var_def (appl_id VARCHAR(20) DEFAULT 'dcsrdt', frm_id VARCHAR(40) DEFAULT 'LES', var_nam VARCHAR(40),
  valdt_cmd VARCHAR(2000), var_valdt_ena_flg INTEGER DEFAULT 1, valdt_ret_fld_flg INTEGER DEFAULT 0,
  valdt_ret_fld VARCHAR(400), def_idx INTEGER DEFAULT -1 NOT NULL, var_def_ena_flg INTEGER DEFAULT 0,
  char_val VARCHAR(400), int_val INTEGER DEFAULT 0, flt_val DOUBLE PRECISION DEFAULT 0, dt_val TIMESTAMP,
  def_cmd VARCHAR(2000), PRIMARY KEY (appl_id, frm_id, var_nam));
CREATE TABLE les_var_config (appl_id VARCHAR(20) DEFAULT 'dcsrdt', frm_id VARCHAR(40) DEFAULT 'LES', var_nam VARCHAR(40),
  vis_flg INTEGER DEFAULT 1, ena_flg INTEGER DEFAULT 1, dsp_wid INTEGER DEFAULT 0, fld_typ VARCHAR(20),
  ctrl_prop VARCHAR(400), PRIMARY KEY (appl_id, frm_id, var_nam));
CREATE TABLE les_dyn_cfg (dyn_cfg_id VARCHAR(40) PRIMARY KEY, appl_id VARCHAR(20) DEFAULT 'dcsrdt', frm_id VARCHAR(40),
  var_nam_lst VARCHAR(400) NOT NULL, inp_mod VARCHAR(1) DEFAULT 'E' NOT NULL, les_cmd_id VARCHAR(40),
  syntax VARCHAR(2000) NOT NULL);
CREATE TABLE les_cmd (les_cmd_id VARCHAR(40) PRIMARY KEY, syntax VARCHAR(2000) NOT NULL);
-- items, for lookups and item selection
CREATE TABLE rf_item (prtnum VARCHAR(40), lngdsc VARCHAR(80) DEFAULT '' NOT NULL, prt_client_id VARCHAR(32) DEFAULT '----',
  wh_id VARCHAR(32), dsp_prtnum VARCHAR(40), PRIMARY KEY (prtnum, prt_client_id, wh_id));
