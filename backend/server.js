// The app's Parse Server: PostgreSQL storage, files on disk under backend/files, listening on 127.0.0.1 only.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const logMailAdapter = require('./log-mail-adapter');

const HOST = '127.0.0.1';
const PORT = 1337;
const SERVER_URL = `http://${HOST}:${PORT}/parse`;

// The files adapter writes relative to the working directory: keep it inside backend/.
process.chdir(__dirname);

async function main() {
    const server = new ParseServer({
        databaseURI: 'postgres://outdoorchef:outdoorchef@127.0.0.1:5432/outdoorchef',
        appId: 'outdoorchef',
        clientKey: 'outdoorchef-client',
        masterKey: 'outdoorchef-master',
        serverURL: SERVER_URL,
        publicServerURL: SERVER_URL,
        appName: 'Outdoor Chef',
        filesAdapter: new FSFilesAdapter(),
        emailAdapter: logMailAdapter,
        // The app creates its classes (PersonalRecipe, RecipeImage, Ingredient, CookingStep, PFMessage) from the client.
        allowClientClassCreation: true,
        // Users are readable by all, as the app shows a shared recipe's author name and photo; their email,
        // which the app also uses as username, stays hidden from others.
        enforcePrivateUsers: false,
        protectedFields: { _User: { '*': ['email', 'username'] } },
        // The app looks up its signed-in user by email. Parse Server allows a query on the protected email
        // field only on the asker's own row, so such a query is kept to that row.
        cloud: (Parse) => Parse.Cloud.beforeFind(Parse.User, (req) => {
            if (req.user && !req.master && 'email' in req.query.toJSON().where) {
                req.query.equalTo('objectId', req.user.id);
            }
        }),
    });
    await server.start();

    const app = express();
    app.use('/parse', server.app);
    app.listen(PORT, HOST, () => console.log(`Parse Server on ${SERVER_URL} (files in ${path.join(__dirname, 'files')})`));
}

main().catch((err) => {
    console.error(err);
    process.exit(1);
});
