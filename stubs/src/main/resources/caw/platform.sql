-- Stand-in for the ERP platform: its own tables that the app reads, and the data fix record.
create table if not exists dept (
    id bigint auto_increment primary key,
    code varchar(50) not null default '',
    `desc` varchar(200) not null default '',
    i18nField text null
);
create table if not exists user (
    id bigint auto_increment primary key,
    beId bigint not null default 0,
    code varchar(50) not null default '',
    `desc` varchar(200) not null default '',
    email varchar(200) not null default '',
    mobile varchar(50) not null default ''
);
create table if not exists onlineuser (
    id bigint auto_increment primary key,
    code varchar(50) not null default '',
    sessionId varchar(100) not null default ''
);
create table if not exists nnlkey (
    id bigint auto_increment primary key,
    nnlkey varchar(100) not null default '',
    forbitLogin tinyint not null default 0
);
create table if not exists mymesslang (
    id bigint auto_increment primary key,
    code varchar(20) not null default '',
    `desc` varchar(100) not null default '',
    isDefault tinyint not null default 0,
    expired tinyint not null default 0,
    photoCode varchar(50) not null default ''
);
create table if not exists image (
    id bigint auto_increment primary key,
    code varchar(50) not null default '',
    path varchar(500) not null default '',
    fileName varchar(200) not null default ''
);
create table if not exists cawdatafix (
    className varchar(200) primary key,
    result int not null default 0,
    runDate datetime null
);
insert ignore into mymesslang (id, code, `desc`, isDefault) values (1, 'en', 'English', 1), (2, 'tc', 'Traditional Chinese', 0);
insert ignore into dept (id, code, `desc`, i18nField) values (1, 'HK', 'Hong Kong', '{"desc_en":"Hong Kong","desc_tc":"Hong Kong (tc)"}');
