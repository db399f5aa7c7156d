-- Schema of the CTJ application's database (PostgreSQL).
-- Tables and columns are those that the application's rules (rules/*.java) query and that its
-- forms bind (forms/*/*Form.java: component EDT<COLUMN> edits column <column>).

-- Access tables: systems, groups, users, and what a user may do in a system.
CREATE TABLE fr_sistema (
	sis_codigo varchar(3) NOT NULL PRIMARY KEY,
	sis_descricao varchar(100)
);

CREATE TABLE fr_grupo (
	grp_codigo integer NOT NULL PRIMARY KEY,
	grp_nome varchar(100)
);

-- usr_codigo is given by the form: rule "Cadastro de Usuário - Obtem IDUser" takes the highest
-- code plus one, and "Antes de Inserir" keeps md5(usr_codigo || password) in usr_senha.
CREATE TABLE fr_usuario (
	usr_codigo integer NOT NULL PRIMARY KEY,
	usr_login varchar(50),
	usr_senha varchar(100),
	usr_nome varchar(100),
	usr_email varchar(100),
	usr_telefone varchar(20),
	usr_tipo varchar(20),
	usr_ativo char(1),
	usr_foto bytea,
	usr_digital bytea
);

-- The system's forms.
CREATE TABLE fr_formulario (
	frm_codigo integer NOT NULL PRIMARY KEY,
	sis_codigo varchar(3),
	frm_descricao varchar(100)
);

-- Flags are 'S' or 'N'.
CREATE TABLE fr_usuario_sistema (
	usr_codigo integer NOT NULL,
	sis_codigo varchar(3) NOT NULL,
	uss_acesso_externo char(1),
	uss_administrador char(1),
	uss_acesso_maker char(1),
	uss_criar_formulario char(1),
	uss_criar_relatorio char(1),
	uss_acessar char(1),
	uss_criar_regra char(1),
	PRIMARY KEY (usr_codigo, sis_codigo)
);

CREATE TABLE fr_usuario_grupo (
	grp_codigo integer NOT NULL,
	sis_codigo varchar(3) NOT NULL,
	usr_codigo integer NOT NULL,
	PRIMARY KEY (grp_codigo, sis_codigo, usr_codigo)
);

-- Championships, teams and scoring criteria.
CREATE TABLE tbcampeonato (
	idcampeonato serial PRIMARY KEY,
	nmcampeonato varchar(100),
	datainicio date,
	datafim date,
	valorinscricao numeric(12,2)
);

CREATE TABLE tbtime (
	idtime serial PRIMARY KEY,
	nmtime varchar(100),
	tagativo boolean
);

CREATE TABLE tbcriterios (
	idcriterio serial PRIMARY KEY,
	descricao varchar(100),
	ponto integer,
	explicacao text
);

-- A game of a championship between two teams; bets are taken while tagaberto is true.
CREATE TABLE tbjogos (
	idjogo serial PRIMARY KEY,
	idcampeonato integer,
	idtime1 integer,
	idtime2 integer,
	datajogo date,
	horajogo time,
	tagaberto boolean,
	resultadotime1 integer,
	resultadotime2 integer
);

-- A user's enrolment in a championship, under a team name and image of their own.
CREATE TABLE tbinscricaocampeonato (
	idinscricao serial PRIMARY KEY,
	idusuario integer,
	idcampeonato integer,
	tagtaxapaga boolean,
	nmtime varchar(100),
	imagem bytea,
	idusuariorecebimento integer
);

-- A bet: the score that an enrolment gives for a game.
CREATE TABLE tbrodada (
	idrodada serial PRIMARY KEY,
	idinscricao integer,
	idjogo integer,
	resultadotime1 integer,
	resultadotime2 integer
);

-- Run on entering after logon (rule "Ao Autenticar - Ao Entrar"): closes the betting on every
-- open game whose date and time have come.
CREATE FUNCTION fr_atualizmercado() RETURNS void AS $$
	UPDATE tbjogos SET tagaberto = false
	WHERE tagaberto AND (datajogo + coalesce(horajogo, time '00:00')) <= localtimestamp;
$$ LANGUAGE sql;

-- The system's own row.
INSERT INTO fr_sistema (sis_codigo, sis_descricao) VALUES ('CTJ', 'CTJ');
