-- Tables and procedures of mac_rnbase; run at every start-up, so each statement may run again.
create table if not exists rnportal (
    id bigint auto_increment primary key,
    code varchar(50) not null default '',
    beId bigint not null default 0,
    type varchar(20) not null default '',
    portalUrl varchar(200) not null default '',
    m18Host varchar(200) not null default '',
    m18Port int not null default 0,
    uuid varchar(100) not null default '',
    portalStatus varchar(2) not null default '1',
    portallangId bigint not null default 0,
    background varchar(50) not null default '',
    headBanner varchar(50) not null default '',
    footerBanner varchar(50) not null default '',
    iRev int not null default 0
);
create table if not exists rnptlogin (
    id bigint auto_increment primary key,
    hId bigint not null default 0,
    itemNo varchar(10) not null default '',
    field varchar(50) not null default '',
    inputMess varchar(200) not null default ''
);
create table if not exists rnportalqlist (
    id bigint auto_increment primary key,
    refId bigint not null default 0,
    queueId varchar(100) not null default '',
    code varchar(50) not null default '',
    beId bigint not null default 0,
    type varchar(20) not null default '',
    portalUrl varchar(200) not null default '',
    m18Host varchar(200) not null default '',
    m18Port int not null default 0,
    uuid varchar(100) not null default '',
    portalStatus varchar(2) not null default '1',
    portalStatusDesc varchar(200) not null default '',
    portallangId bigint not null default 0,
    background varchar(50) not null default '',
    headBanner varchar(50) not null default '',
    footerBanner varchar(50) not null default '',
    iRev int not null default 0,
    lastModifyDate datetime null
);
create table if not exists rnptloginqlist (
    id bigint auto_increment primary key,
    hId bigint not null default 0,
    itemNo varchar(10) not null default '',
    field varchar(50) not null default '',
    inputMess varchar(200) not null default ''
);
create table if not exists rnportalsetting (
    id bigint auto_increment primary key,
    m18ProxyId varchar(100) not null default '',
    m18PassPhase varchar(200) not null default '',
    proxyToken varchar(500) not null default '',
    m18PublicKey text null,
    m18PrivateKey text null,
    proxyPublicKey text null
);
alter table rnportalsetting
    add column if not exists m18PublicKey text null;
alter table nnlkey
    add column if not exists rnbasePortalUser tinyint not null default 0,
    add column if not exists rnbasePortalCookie varchar(100) not null default '';
-- portalId is an rnportalqlist id
create or replace procedure get_portal_core_config(in portalId bigint)
begin
    select a.* from rnportalqlist a where a.id = portalId;
    select d.* from dept d join rnportalqlist a on d.id = a.beId where a.id = portalId;
end;
create or replace procedure get_portal_login_config(in portalId bigint)
begin
    select a.* from rnportalqlist a where a.id = portalId;
    select b.* from rnptloginqlist b where b.hId = portalId order by b.itemNo;
    select d.* from dept d join rnportalqlist a on d.id = a.beId where a.id = portalId;
end;
